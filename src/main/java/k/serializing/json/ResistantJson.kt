/*
 * Parses JSON-like text leniently in one recursive pass, run while root is initialized at
 * construction. parse handles the top level, parseArray and parseObject collect children,
 * parseNode pairs a name with what follows, and parseString and parseValue read leaves. All of
 * them advance the one shared cursor, and start marks where the current leaf began. Separators and
 * stray closers are skipped rather than checked.
 */
package k.serializing.json

import k.common.CheckError

const val openObject = '{'
const val closeObject = '}'
const val closeArray = ']'
const val openArray = '['
const val valueDivider = ':'
const val divider = ','
const val space = ' '
const val tab = '\t'
const val quote = '"'
const val mask = '\\'
const val closeValue = "}],: \t\""

class ResistantJson(val text: String) {

    private var cursor = 0
    private var start = 0

    val root: JsonContainer = parse()

    private fun parse(): JsonContainer {

        val items = mutableListOf<JsonNode>()
        val properties = mutableListOf<JsonNode>()

        while (cursor < text.length) {

            when (val charAt = text[cursor]) {

                openArray -> items.add(parseArray(""))
                openObject -> items.add(parseObject(""))

                space, tab, divider, closeArray, closeObject -> cursor++
                else -> {

                    when {
                        charAt.isWhitespace() -> cursor++
                        else -> properties.add(parseNode())
                    }
                }
            }
        }

        // Top-level containers and bare properties can't mix: input like {} a:1 yields one item
        // and one property, and so throws.
        if (!(items.isEmpty() || properties.isEmpty())) throw CheckError("Objects and properties in root detected")

        return when {

            properties.isEmpty() -> when (items.size) {

                // Input with neither, such as blank text, becomes an object holding the whole text
                // as its Content property.
                0 -> JsonObject("", listOf(JsonProperty("Content", this@ResistantJson.text)))
                // Items hold only arrays and objects, so the cast holds; several of them become
                // one unnamed array.
                1 -> items.first() as JsonContainer
                else -> JsonArray("", items)
            }
            else -> JsonObject("", properties)
        }
    }

    private fun parseArray(name: String): JsonArray {

        cursor++

        val items = mutableListOf<JsonNode>()

        while (cursor < text.length) {

            when (val charAt = text[cursor]) {

                // Either closer ends the array, so [1} closes at the brace.
                closeArray, closeObject -> {

                    cursor++
                    break
                }

                openObject -> items.add(parseObject(""))
                openArray -> items.add(parseArray(""))

                // Colons are skipped too, so [a:b] gives two plain nodes, a and b.
                divider, valueDivider, space, tab -> cursor++
                quote -> items.add(JsonNode(parseString()))
                else -> {

                    when {
                        charAt.isWhitespace() -> cursor++
                        else -> items.add(JsonNode(parseValue()))
                    }
                }
            }
        }

        return JsonArray(name, items)
    }

    private fun parseObject(name: String): JsonObject {

        cursor++

        val children = mutableListOf<JsonNode>()

        while (cursor < text.length) {

            when (val charAt = text[cursor]) {

                closeObject -> {

                    cursor++
                    break
                }

                divider, space, tab, closeArray -> cursor++
                else -> {

                    when {
                        charAt.isWhitespace() -> cursor++
                        else -> children.add(parseNode())
                    }
                }
            }
        }

        return JsonObject(name, children)
    }

    /**
     * Reads a name, skips colons and blanks, then either lets a container take that name or pairs
     * the name with a string or bare value.
     */
    private fun parseNode(): JsonNode {

        val name = when {
            text[cursor] == quote -> parseString()
            else -> parseValue()
        }

        while (cursor < text.length) {

            when (text[cursor]) {

                openObject -> return parseObject(name)
                openArray -> return parseArray(name)
                valueDivider, space, tab -> cursor++

                quote -> return JsonProperty(name, parseString())
                else -> {

                    // On ',' or '}' parseValue returns empty without moving the cursor, so {a,b}
                    // gives properties a and b with empty values.
                    when {
                        text[cursor].isWhitespace() -> cursor++
                        else -> return JsonProperty(name, parseValue())
                    }
                }
            }
        }

        return JsonProperty(name, "")
    }

    /**
     * Expects the cursor on the opening quote and returns the text up to the next quote not
     * preceded by the mask, keeping escapes as written: "a\"b" yields a\"b.
     */
    private fun parseString(): String {

        cursor++
        start = cursor

        while (cursor < text.length) {

            when (text[cursor]) {

                // a quote preceded by the mask character is part of the string
                quote -> if (text[cursor - 1] != mask) break
            }

            cursor++
        }

        val value = text.substring(start, cursor)
        // Steps past the closing quote; an unterminated string leaves the cursor one beyond the
        // end, which still stops every loop.
        cursor++
        return value
    }

    /**
     * Leaves the cursor on the stopping character for the caller to handle.
     */
    private fun parseValue(): String {

        start = cursor

        while (cursor < text.length) {

            val charAt = text[cursor]

            when {

                closeValue.contains(charAt) -> break
                charAt.isWhitespace() -> break
                else -> cursor++
            }
        }

        return text.substring(start, cursor)
    }
}
