/*
 * Holds child nodes; unnamed containers take their key from a first property's value, else empty.
 */
package k.serializing.json

open class JsonContainer(name: String, val items: List<JsonNode>) : JsonNode(name) {

    override val key: String
        get() = if (name.isEmpty()) (items.firstOrNull() as? JsonProperty)?.value ?: "" else name
}
