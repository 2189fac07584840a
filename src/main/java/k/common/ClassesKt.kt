/*
 * Reflection helpers that derive short class names from lambdas, classes and objects, build
 * instances by choosing a constructor by argument count, and read field annotations.
 */
package k.common

import java.lang.reflect.Field
import kotlin.reflect.KClass

val <T> (() -> T).className get() = str.split(".").last()
val <P, T> ((P) -> T).className get() = str.split(".").last()
val <T : Any> KClass<T>.className get() = extractClassName(simpleName.orEmpty())
val Class<out Any>.className get() = extractClassName(simpleName)
val <T : Any> T.className get() = extractClassName(javaClass.simpleName)
/**
 * Keeps the text after the last dot, so "a.b.Foo" becomes "Foo", and then applies minus with
 * Unnamed, namePrefix_ and namePrefix.
 */
fun extractClassName(fullClassName: String) = fullClassName.split(".").last() - Unnamed - namePrefix_ - namePrefix

fun <T> Class<T>.create(args: Array<Any>) = cast(
    (constructors.firstOrNull { it.parameterCount == args.size }.orThrow("$className: Invalid parameters list"))
        .newInstance(*args)
)


/**
 * Only public constructors are considered, and only the parameter count is matched, not the types.
 * The first match is invoked, and cast checks the result against T.
 */
@Suppress("UNCHECKED_CAST")
operator fun <T> Class<T>.invoke(vararg args: Any) =
    cast((constructors.firstOrNull { it.parameterCount == args.size }.orThrow("$className: Invalid parameters list")).newInstance(*args))

/// Throw methods

fun <T : Any, R> T.notImplemented(method: String = "~"): R = throw NotImplementedError("An operation is not implemented: $className.$method")

/**
 * Returns the field's runtime-visible annotation of type T, or null when it is absent.
 */
inline fun <reified T : Annotation> Field.annotation(): T? = getAnnotation(T::class.java)
