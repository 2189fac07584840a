/*
 * Small general extensions for random IDs, date conversion, null checks, list defaulting and
 * membership, null-skipping plus operators and map difference. The List contains operator matches
 * strings and files by its own rules rather than equality, and ensure relies on it, so a value
 * counted as already present is not appended again.
 */
package k.common

import java.io.File
import java.net.URI
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.UUID
import kotlin.collections.plus
import k.common.contains as containsValue

val ID get() = UUID.randomUUID().str - "-"

val zeroID = UUID(0L,0L)

val Date.local: LocalDateTime get() = toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()

infix fun <T> Collection<T>.contains(value: Collection<T>) = containsAll(value)

val Any?.bln: Boolean get() = str.toBoolean()

fun <T> Any?.cast(): T = this as T

val Any?.isNull get() = this === null
val Any?.isNotNull get() = this !== null

fun <T> Boolean.choose(trueVal: T, falseVal: T) = if(this) trueVal else falseVal

/**
 * Falls back when the receiver is null or empty; the fallback itself may be null.
 */
inline infix fun <reified T> List<T>?.default(list: List<T>?): List<T>?
        = if(this?.isNotEmpty() == true) this else list

inline infix fun <reified T> List<T>?.default(o: T)
        = if(this?.isNotEmpty() == true) this else listOf(o)

// Uses the String/File aware contains below rather than List.contains
inline infix fun <reified T> List<T>?.ensure(value: T): List<T> = when  {
    this == null -> listOf(value)
    containsValue(value) -> this
    else -> this + value
}

/**
 * A null value leaves the list unchanged instead of being appended as an element.
 */
infix operator fun <T> List<T>.plus(value: T?): List<T> = if(value === null) this else plus(value)

infix operator fun <K, V> Map<K, V>.plus(value: Pair<K, V>?): Map<K, V> = if(value === null) this else plus(value)

/**
 * Yields null, not false, when the list itself is null.
 */
infix fun <T> List<T>?.contains(evaluator: (T) -> Boolean): Boolean? =
    this?.any { evaluator(it) }

inline operator fun <reified T> List<T>?.contains(value: T) = when {
    this === null -> false
    else -> when(value) {
        is String -> any { it is String && it.same(value) }
        is File -> any { it is File && it.name.minus(".").same(value.name.minus(".")) }
        else -> contains(value)
    }
}

val URI.isEmpty get() = str.isBlank()

val isWindows: Boolean get() =
    System.getProperty("os.name").startsWith("Windows", true)

/**
 * Keeps receiver entries whose key is absent on the right, maps to null there, or maps to a
 * different value; e.g. {a=1, b=2} diff {a=1, b=3} gives {b=2}, and keys only on the right never
 * appear.
 */
infix fun <K, V> Map<K, V>.diff(value: Map<K, V>): Map<K, V> {
    return filter { (key, leftValue) ->
        val rightValue = value[key]
        when {
            rightValue == null -> true
            rightValue != leftValue -> true
            else -> false
        }
    }
}
