/*
 * Name-value pair, printed as name = value and written as two quoted JSON strings.
 */
package k.serializing.json

class JsonProperty(name: String, val value: String) : JsonNode(name) {

    override fun toString(): String {
        return "$name = $value"
    }

    override fun toJson(): String {
        return "\"$name\" : \"$value\""
    }
}
