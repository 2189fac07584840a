package k.serializing.json

import k.common.merge
import k.common.same
import k.common.str

class JsonObject(name: String, items: List<JsonNode>) : JsonContainer(name, items) {

    /**
     * Returns the first item whose name matches by the shared same comparison, or null.
     */
    operator fun get(name: String): JsonNode? {
        return items.firstOrNull { it.name same name }
    }

    override fun toString(): String {
        return name.merge(" ") + if (items.isEmpty()) "{}" else "{\n" + items.joinToString("\n") { it.toString() } + "\n}"
    }

    override fun toJson(): String {
        // The colon is emitted only after a name; an unnamed object starts with its brace.
        return (if (name.isNotBlank()) "\"$name\" : " else "") + "{\n" + items.joinToString(','.str) { it.toJson() } + "\n}"
    }
}
