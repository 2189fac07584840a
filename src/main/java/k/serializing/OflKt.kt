/*
 * Reads an OflObject into a typed value by plugging OFL lookups into a DeSerializer, and writes
 * values into an OflObject through OflSerializer.
 */
package k.serializing

import java.lang.reflect.ParameterizedType
import k.common.cast
import k.ofl.OflItem
import k.ofl.OflObject
import k.ofl.OflProperty
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

inline fun <reified T> OflObject.deSerialize(path: String = ""): T {
    val ofl = childFmt("")
    val deserializer = object : DeSerializer<OflObject>(ofl) {
        override fun getObj(obj: OflObject, name: String) = obj.find(name) as? OflObject
        override fun getValue(obj: OflObject, path: String) = obj.getOrNull(path)?.value
        // A property yields its value, while any other OflItem yields its own name.
        override fun getValue(item: Any) = when (item) {
            is OflProperty -> item.value
            is OflItem -> item.name
            else -> error("Unexpected item type ${item.javaClass}")
        }

        // The list and map readers return null when the path is missing or is not an object block,
        // and pass each child item to itemBuilder.
        override fun getList(obj: OflObject, path: String, itemBuilder: ListItemBuilder): List<Any?>? {
            return (obj.find(path) as? OflObject)?.items?.map {
                itemBuilder(it.key, it)
            }
        }

        override fun getMap(obj: OflObject, path: String, itemBuilder: MapValueBuilder): Map<String, Any?>? {
            return (obj.find(path) as? OflObject)?.items?.associate { it.key to itemBuilder(it) }
        }
    }
    val type = typeOf<T>().javaType
    // A parameterized type such as List<String> supplies only its raw class List, while the full
    // type still goes to buildValue.
    val clazz = if (type is ParameterizedType) type.rawType else type
    val msg = "Failed to deserialize $clazz"
    return try {
        deserializer.buildValue(
            path, type, clazz as Class<*>, "",
            this, null, deserializer.rootBuilder(), deserializer.defaultBuilder
        ).cast()
    } catch (t: Throwable) {
        // The rethrown message names the target class, followed by the original error's text.
        throw Exception("$msg\n$t")
    }
}

inline operator fun <T : Any> OflObject.plusAssign(value: T) {
    OflSerializer().serialize(this, value, true, null)
}
