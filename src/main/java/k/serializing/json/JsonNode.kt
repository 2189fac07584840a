/*
 * Base node whose name serves as its key and, quoted, as its JSON; parse hands text to
 * ResistantJson and returns its root.
 */
package k.serializing.json

open class JsonNode(val name: String) {

    override fun toString(): String {
        return name
    }

    open val key: String
        get() = name

    val String.quoted: String
        get() = "\"$this\""

    open fun toJson(): String = name.quoted

    companion object {

        fun parse(text: String): JsonContainer {
            return ResistantJson(text).root
        }
    }
}
