/*
 * Turns a source document of type S into typed Kotlin values by reflection. deSerialize resolves
 * the target type and hands it to buildValue, which parses scalars from a lazy string supplier,
 * passes lists and maps to the subclass's getList and getMap, and builds user classes through
 * buildObject. Subclasses supply only navigation over S: nested object, field text, item text,
 * list and map. buildObject walks a class's declared fields, recursing into buildValue for each
 * one and passing the results positionally to a constructor. Missing values fall back to the
 * Optional annotation through the applyDefault callback, which buildObject supplies per field; at
 * the root that callback returns values unchanged.
 */
package k.serializing

import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.URI
import java.net.URL
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.LinkedList
import java.util.UUID
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

import k.common.CheckError
import k.common.Duration
import k.common.cast
import k.common.create
import k.common.default
import k.common.duration
import k.common.long
import k.common.str
import k.common.zeroID
import k.common.invoke
import k.common.isNull
import k.common.merge
import k.common.mustBeFound
import k.common.orThrow
import k.common.same
import k.ofl.OFL
import k.ofl.OflObject

/** Builds a list item from its key and source element */
typealias ListItemBuilder = (String?, Any) -> Any?

/** Builds a map value from its source element */
typealias MapValueBuilder = (Any) -> Any?

/**
 * Object Deserializer
 */
abstract class DeSerializer<S>(val source: String) {

    /**
     * @return nested object
     */
    abstract fun getObj(obj: S, name: String): S?

    /**
     * @return object field
     */
    abstract fun getValue(obj: S, path: String): String?

    /**
     * @return [String] or primitive value as [String]
     */
    abstract fun getValue(item: Any): String

    /**
     * @return [List]
     */
    abstract fun getList(obj: S, path: String, itemBuilder: ListItemBuilder): List<Any?>?

    /**
     * @return [Map]
     */
    abstract fun getMap(obj: S, path: String, itemBuilder: MapValueBuilder): Map<String, Any?>?

    /** subclasses should annotate nested fields by this  */
    annotation class Name(val value: String)

    /** if annotate, then this field will have a default value  */
    annotation class Optional(val value: String = "")

    /** subclasses should annotate date, time formats like ISO8601  */
    annotation class Format(val value: String = "")

    /** subclasses should annotate some ignorable computed fields by this  */
    annotation class Hide

    // Any failure while building, including parse and reflection errors, is rethrown as a plain
    // Exception whose message holds the target class and the original error's text, not the
    // original throwable as a cause.
    inline fun <reified T> deSerialize(obj: S, path: String = ""): T {
        val type = typeOf<T>().javaType
        // For a generic target such as List<Foo>, the raw class List drives dispatch, while the
        // full type keeps the element argument for Type.get.
        val clazz = (if (type is ParameterizedType) type.rawType else type) as Class<*>
        val message = "Failed to deserialize $clazz"
        return runCatching {
            // At the root the supplier yields the whole source text, so a scalar target such as
            // Int parses the entire document. Path "" makes a user class read its fields straight
            // from obj.
            buildValue(
                path = path,
                type = type,
                clazz = clazz,
                obj = obj,
                keyValue = null,
                getStr = { source },
                applyDefault = { value, _, _ -> value }
            )
        }.getOrElse {
            throw Exception("$message\n$it")
        }.cast()
    }

    /**
     * Builds return value for:
     * 1. [OFL]
     * 1. Collections
     * 1. Primitives
     * 1. User class
     */
    fun buildValue(
        path: String,
        type: Type,
        clazz: Class<*>,
        format: String = "",
        obj: S,
        keyValue: String?,
        getStr: () -> String,
        applyDefault: (value: Any?, noValueDefault: () -> Any?, allowDefValue: Boolean) -> Any? =
            { _, _, _ -> null }
    ): Any? = when (clazz) {
        // Each scalar branch calls getStr once. The supplier decides where the text comes from:
        // the root source, a list item, a map value or a field with its Optional fallback.
        String::class.java -> getStr()
        OflObject::class.java -> OFL(getStr())
        OFL::class.java -> OFL(getStr())
        Byte::class.javaPrimitiveType -> getStr().toByte()
        UByte::class.java -> getStr().toUByte()
        Short::class.javaPrimitiveType -> getStr().toShort()
        UShort::class.java -> getStr().toUShort()
        // Only Int is matched in both primitive and boxed form; the other numeric and Boolean
        // branches match only the primitive class.
        Int::class.javaPrimitiveType -> getStr().toInt()
        Int::class.javaObjectType -> getStr().toInt()
        UInt::class.java -> getStr().toUInt()
        Long::class.javaPrimitiveType -> getStr().toLong()
        ULong::class.java -> getStr().toULong()
        Double::class.javaPrimitiveType -> getStr().toDouble()
        Float::class.javaPrimitiveType -> getStr().toFloat()
        Duration::class.java -> getStr().duration
        Boolean::class.javaPrimitiveType -> getStr().toBoolean()
        LocalDateTime::class.java -> LocalDateTime.parse(getStr())
        LocalDate::class.java -> LocalDate.parse(getStr())
        // The Format annotation value picks the parser. "ISO8601" uses a SimpleDateFormat pattern,
        // and "ISO8601-OFFSET" goes through OffsetDateTime to epoch millis. An empty format reads
        // a numeric epoch, and any other value goes to the Date(String) constructor. Example:
        // "\"1692560354055.588\"" has its quotes trimmed, becomes 1692560354055.588, then is
        // converted with long.
        Date::class.java ->
            when (format) {
                "ISO8601" -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z z").parse(getStr())
                "ISO8601-OFFSET" ->
                    Date(
                        OffsetDateTime
                            .parse(getStr(), DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                            .toInstant()
                            .toEpochMilli()
                    )

                "" -> Date(
                    // it can be a pure long or something like 1692560354055.588
                    getStr()
                        .trim { it !in "-0123456789." }
                        .replace(',', '.')
                        .toDouble()
                        .long
                )

                else -> Date(getStr())
            }

        Instant::class.java -> Instant.parse(getStr())
        URI::class.java -> URI(getStr())
        URL::class.java -> URI(getStr()).toURL()
        Path::class.java -> Path.of(getStr())
        File::class.java -> File(getStr())

        // An empty string yields a fresh random UUID on every call, while "0" maps to zeroID.
        UUID::class.java -> getStr().let {
            when (it) {
                "" -> UUID.randomUUID()
                "0" -> zeroID
                else -> UUID.fromString(it)
            }
        }

        // Same path as List, with the built list then copied into a new LinkedList.
        LinkedList::class.java -> LinkedList<Any>(applyDefault(
            buildList(obj = obj, type = type, clazz = type.get(0), path = path),
            { emptyList<Any>() }, false
        ).cast())

        // allowDefValue is false, so a missing list becomes an empty list only when the field's
        // Optional default is the empty string; a non-empty default raises CheckError in the field
        // callback.
        ArrayList::class.java,
        List::class.java -> applyDefault(
            buildList(obj = obj, type = type, clazz = type.get(0), path = path),
            { emptyList<Any>() },
            false
        )


        // Each map element is rebuilt through buildValue with path "" and the second type argument
        // as its class. A user-class value therefore reads its fields from the element itself, and
        // a null result fails the non-null assertion.
        Map::class.java -> applyDefault(
            getMap(obj, path) {
                buildValue(
                    path = "", type = clazz, clazz = type.get(1),
                    obj = it.cast(), keyValue = null, getStr = { getValue(it) }
                )!!
            },
            { emptyMap<String, Any>() },
            false
        )

        else -> {
            // The input text must match some enum constant by str and same; otherwise orThrow
            // reports the text and the enum class.
            if (clazz.isEnum) {
                getStr().let { str ->
                    clazz.enumConstants.firstOrNull { it.str.same(str) }
                        .orThrow("$str is not part of $clazz")
                }
            } else {
                // Path "" means obj already is the object, at the root or as a list or map
                // element; otherwise the subclass descends into the named child.
                val childObj = if (path == "") obj else getObj(obj, path)
                // Deferred, so it runs only when a missing object has an empty Optional default.
                val noValueDefault = { clazz() }
                // allowDefValue is true here, so a non-empty Optional default string is itself
                // returned as the field's value when the nested object is absent.
                if (childObj == null) applyDefault(null, noValueDefault, true)
                else buildObject(
                    clazz = clazz, obj = childObj.cast(),
                    path = path, keyValue = keyValue
                )
            }
        }
    }

    /** compose custom object */
    private fun buildObject(clazz: Class<*>, obj: S, path: String, keyValue: String?): Any {
        // Holds the list-item key, which is cleared after every field. Only the first field's
        // getStr can see it. Example: an item keyed "a" built into a class with fields id and name
        // gets id = "a", and name is read through getValue.
        var localKeyValue=keyValue
        // Bounds the fields used. If the widest constructor takes 2 parameters, only the first 2
        // declared fields are read. Hide filtering runs after this cut, so a hidden field among
        // those 2 leaves one argument.
        val parameterCount = clazz.constructors.maxOf { it.parameterCount }
        // The argument order follows declaredFields order and must line up with the chosen
        // constructor's parameters.
        val args: List<Any> = clazz.declaredFields // get fields only for this class
            .take(parameterCount)
            .filter { it.getAnnotation(k.serializing.Hide::class.java)
                .isNull } // skip hidden fields
            .map { field ->

                val fieldName = field.getAnnotation(k.serializing.Name::class.java)?.value.default(field.name)
                // fullPath appears only in getStr's missing-value message; applyDefault reports
                // the parent path instead.
                val fullPath = path.str.merge(".") + fieldName
                // if [Optional] is set, then [getValue] will not fail anyway
                buildValue(path = fieldName, type = field.genericType, clazz = field.type,
                    format = field.getAnnotation(k.serializing.Format::class.java)?.value ?: "",
                    obj = obj, keyValue=null,
                    getStr = {
                        // when iterating Map fields we have to take them from current Map element
                        localKeyValue
                            // for nested elements
                            ?: getValue(obj, fieldName)
                            ?: field.getDefault().mustBeFound(fullPath)
                    },
                    applyDefault = { value, noValueDefault, allowDefValue ->
                        value
                            ?: field.getDefault()
                                .mustBeFound(path)
                                .let { defValue ->
                                    if (defValue.isEmpty()) noValueDefault()
                                    else {
                                        // Reached for lists and maps, whose defaults may only be
                                        // empty.
                                        if (!allowDefValue)
                                            throw CheckError("Default value for $path must be empty string")
                                        defValue
                                    }
                                }
                    }
                ).also {  localKeyValue = null }!!
            }

        // Passes the built values positionally; create picks the constructor.
        return clazz.create(args.toTypedArray())
    }


    // Each item is cast to S and built with path "", so a user-class item reads fields from
    // itself, and the item's key becomes keyValue for its first field.
    private fun buildList(obj: S, type: Type, clazz: Class<*>, path: String): List<Any?>? = getList(obj, path) { key, list ->
        buildValue(
            path = "", type = type, clazz = clazz, obj = list.cast(), keyValue = key,
            getStr = { getValue(list) }
        )!!
    }

    /** The whole source text, as the root value string */
    fun rootBuilder(): () -> String = { source }

    /** Keeps the value as it is, with no default */
    val defaultBuilder: (Any?, () -> Any?, Boolean) -> Any? = { value, _, _ -> value }

    /** Returns single type parameter.  */
    fun Type.get(index: Int): Class<*> = (this as ParameterizedType).actualTypeArguments[index] as Class<*>

    // Returns null when there is no Optional annotation. An empty value means use the type's empty
    // or constructed default, and any other value also serves as fallback text for scalar fields.
    fun Field.getDefault(): String? = getAnnotation(k.serializing.Optional::class.java)?.value
}
