/*
 * Walks an object's fields by reflection and writes each one through abstract hooks that a backend
 * implements on its tree type S. serialize gathers fields across the class hierarchy and hands
 * each to packValue. packValue picks a form by type and calls serialize again for nested objects
 * and keyed list items. level tracks the nesting depth and is raised and lowered around every
 * recursion.
 */
package k.serializing

import java.lang.reflect.Field
import java.util.ArrayList
import java.util.Date
import java.util.LinkedList
import k.common.Duration
import k.common.cast
import k.common.default
import k.common.isNotNull
import k.common.isNull
import k.common.str
import k.ofl.OFL
import k.ofl.OflObject

abstract class Serializer<S> {
    protected var level = -1

    abstract fun isNativeValue(value: Any): Boolean
    abstract fun setValue(obj: S, name: String, value: String)
    abstract fun setNativeValue(name: String, obj: S, value: Any)
    abstract fun getObj(root: S, path: String): S
    abstract fun getList(root: S, path: String): S

    fun <T : Any> serialize(target: S, value: T, forHuman: Boolean, keyField: Field?) {
        this.level++
        var clazz = value.javaClass
        // Fields are collected from the runtime class upward, and the loop stops at the first
        // superclass with a null class loader, such as Object.
        do {
            clazz.declaredFields.filter {
                // keyField is left out because its value already names the enclosing block for
                // keyed list items.
                it != keyField && null == it.getAnnotation(Hide::class.java)
            }.forEach { field ->
                val fieldName = field.getAnnotation(Name::class.java)?.value.default(field.name)
                val fieldType = field.type
                // Fields typed as the class itself and Kotlin companion references are skipped.
                if (fieldType != clazz && !fieldType.name.endsWith("\$Companion")) {
                    val msg = "Failed to marshall: $clazz::$fieldName ($fieldType)"
                    try {
                        field.isAccessible = true
                        val fieldValue = field.get(value)
                        packValue(
                            target, fieldName, fieldType, fieldValue!!, forHuman,
                            field.getAnnotation(Optional::class.java)?.value
                        )
                    } catch (t: Throwable) {
                        throw Exception("$msg\n$t")
                    }
                }
            }
            clazz = clazz.superclass.cast()
        } while (clazz.classLoader.isNotNull)
        this.level--
    }

    private fun <T : Any> packValue(
        obj: S,
        fieldName: String,
        fieldType: Class<*>,
        fieldValue: T,
        forHuman: Boolean,
        optional: String?
    ) {
        when {
            // Branch order matters: a native value wins over the declared type, so a non-empty
            // OflObject is copied as a block.
            fieldValue.isNotNull && isNativeValue(fieldValue) -> setNativeValue(fieldName, obj, fieldValue)
            fieldType == OflObject::class.java || fieldType == OFL::class.java -> {
                val ofl = fieldValue.cast<OflObject>()
                // An OflObject field becomes one string, fmt for humans and str otherwise, and an
                // empty one is dropped only when the field is @Optional.
                if (ofl.items.isNotEmpty() || optional.isNull) {
                    setValue(obj, fieldName, if (forHuman) ofl.fmt else ofl.str)
                }
            }
            // Duration and Date use str for humans, and otherwise their raw number, which for a
            // Date is epoch milliseconds.
            fieldType == Duration::class.java -> {
                if (forHuman) setValue(obj, fieldName, fieldValue.str)
                else setValue(obj, fieldName, (fieldValue as Duration).value.str)
            }
            fieldType == Date::class.java -> {
                if (forHuman) setValue(obj, fieldName, fieldValue.str)
                else setValue(obj, fieldName, (fieldValue as Date).time.str)
            }
            Map::class.java.isAssignableFrom(fieldType) -> {
                val map = fieldValue.cast<Map<Any, Any>>()
                // Entries are written sorted by key text, so keys 10 and 9 come out as "10" then
                // "9". Each value is packed by its runtime class, with no optional default.
                if (map.isNotEmpty() || optional.isNull) {
                    val fieldObj = getObj(obj, fieldName)
                    this.level++
                    map.entries.sortedBy { it.key.toString() }
                        .forEach { packValue(fieldObj, it.key.toString(), it.value.javaClass, it.value, forHuman, null) }
                    this.level--
                }
            }
            fieldType == LinkedList::class.java ||
                    fieldType == ArrayList::class.java ||
                    List::class.java.isAssignableFrom(fieldType) -> {
                val list = fieldValue.cast<List<Any>>()
                if (list.isNotEmpty() || optional.isNull) {
                    val item = list.firstOrNull()
                    // When the backend is NamedItems and the first item's class has a class
                    // loader, each item becomes a child block named by its first declared field.
                    // For example, an item with id "a" is written under "a".
                    if (this is NamedItems && null != item?.javaClass?.classLoader) {
                        val fieldObj = getObj(obj, fieldName)
                        // the first declared field of the item class serves as its key
                        val keyField = item.javaClass.declaredFields.first().apply { isAccessible = true }
                        this.level++
                        list.forEach { listItem ->
                            serialize(getObj(fieldObj, keyField.get(listItem).toString()), listItem, forHuman, keyField)
                        }
                        this.level--
                    } else {
                        // Otherwise items go into the backend's list container with empty names.
                        val fieldObj = getList(obj, fieldName)
                        this.level++
                        list.forEach { packValue(fieldObj, "", it.javaClass, it, forHuman, null) }
                        this.level--
                    }
                }
            }
            // Enums and types with no class loader, such as String, fall through to the string
            // branch.
            fieldType.classLoader.isNotNull && !fieldType.isEnum -> {
                serialize(getObj(obj, fieldName), fieldValue, forHuman, null)
            }
            else -> {
                val value = fieldValue.str
                // Under @Optional("0"), an Int of 0 is skipped, while 5 is written as "5".
                if (optional == null || optional != value) setValue(obj, fieldName, value)
            }
        }
    }
}
