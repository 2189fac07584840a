/*
 * Renders a list of child nodes; JSON output prefixes the quoted name and a colon only when the
 * name isn't blank.
 */
package k.serializing.json

import k.common.str

class JsonArray(name: String, items: List<JsonNode>) : JsonContainer(name, items) {

    override fun toString(): String {
        return items.joinToString(", ", '['.str, ']'.str)
    }

    override fun toJson(): String {
        return (if (name.isNotBlank()) "\"$name\" : " else "") + items.joinToString(','.str, '['.str, ']'.str) { it.toJson() }
    }
}
