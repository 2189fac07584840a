/*
 * Turns JSON text or a stream into an object of a reified type, and objects back into JSON text.
 * Deserializing parses the text with JsonNode.parse and hands the tree to an anonymous
 * DeSerializer, whose callbacks look up child containers, values, lists and maps. Serializing
 * wires a JsonObj and a JsonList over one builder and stack, then lets JsonSerializer fill them.
 */
package k.serializing

import java.io.InputStream
import java.util.Stack

import k.serializing.json.JsonArray
import k.serializing.json.JsonContainer
import k.serializing.json.JsonNode
import k.serializing.json.JsonObject
import k.serializing.json.JsonProperty
import k.stream.text

const val divider = ','

/**
 * Поток читается сразу и целиком,
 * разбирается и конвертится в объект
 */
inline fun <reified T> InputStream.deSerialize(): T {
    return text.deSerialize<T>()
}

/**
 * Разбор json строки и конвертация в объект
 */
inline fun <reified T> String.deSerialize(): T {
    return object : DeSerializer<JsonNode>(this) {
        override fun getObj(obj: JsonNode, name: String): JsonContainer? {
            return (obj as JsonObject).get(name) as? JsonContainer
        }

        override fun getValue(obj: JsonNode, path: String): String? {
            return ((obj as JsonObject).get(path) as? JsonProperty)?.value
        }

        override fun getValue(item: Any): String {
            return when (item) {
                is JsonProperty -> item.value
                is JsonNode -> item.name
                else -> error("Unexpected item type ${item.javaClass}")
            }
        }

        override fun getList(obj: JsonNode, path: String, itemBuilder: (String?, Any) -> Any?): List<Any?>? {
            // An empty path takes obj itself as the collection.
            val node =
                if (path.isEmpty()) obj
                else (obj as JsonObject).get(path)
            return when (node) {
                is JsonArray -> node.items.map { itemBuilder(null, it) }
                is JsonObject -> node.items.map { itemBuilder(node.name, it) }
                null -> null
                else -> error("Unexpected item type ${node.javaClass}")
            }
        }

        override fun getMap(obj: JsonNode, path: String, itemBuilder: (Any) -> Any?): Map<String, Any?>? {
            val node =
                if (path.isEmpty()) obj
                else (obj as JsonObject).get(path)
            val container = node as? JsonContainer
            // If two items share a key, associate keeps the later one.
            return container?.items?.associate { it.key to itemBuilder(it) }
        }
    }.deSerialize<T>(JsonNode.parse(this))
}

fun <T> T?.serialize(): String {
    if (this == null) {
        return "{}"
    }
    if (this is List<*>) {
        // Each element of a top-level list is serialized on its own, so listOf(a, b) gives "[",
        // then a, ",", b, then "]".
        return joinToString(",", "[", "]") { it.serialize() }
    }
    // obj и list разделяют общий буфер и стек закрывающих символов
    val obj = JsonObj(StringBuilder(), Stack())
    val list = JsonList(obj.builder, obj.stack)
    // Both writers point at each other, so JsonSerializer can switch between object and array
    // brackets while writing into the same text.
    obj.obj = obj
    obj.list = list
    list.obj = obj
    list.list = list
    obj.builder.append(obj.startChar)
    JsonSerializer().serialize(obj, this, false, null)
    // Pops any brackets still open before the outer closing brace is appended.
    obj.close(0)
    obj.builder.append(obj.finishChar)
    return obj.builder.toString()
}
