/*
 * Parses an object body one character at a time. parse handles quotes, comments and opening
 * brackets, and parseEx handles everything else and reports when the closing character is reached.
 * Name text builds up in str until =, {, [ or ( hands it to add, which names a child parser's
 * item.
 */
package k.ofl.parse

import k.common.isNotNull
import k.common.isNull
import k.ofl.OflObject

open class ParseObject(iterator: ListIterator<Char>) : ParseItem(iterator) {
    override val item = OflObject()

    fun add(parser: ParseItem) {
        parser.item.name = str
        // Attaching comes before the child parses, so that errors inside the child report its full
        // path.
        item.put(parser.item)
        parser.parse()
        strComplete = false
        str = ""
    }

    open fun parseEx(c: Char): Boolean {
        when (c) {
            '=' -> add(ParseProperty(iterator))

            // whitespace between tokens is skipped
            in nonPrintChars ->
                if (strComplete != str.isEmpty()) {
                }

            item.finishChar -> {
                // A closing brace is accepted only for a nested object. At the root it is
                // unmatched.
                orOflThrow(item.parent.isNotNull) { "'$c' has no pair" }
                return true
            }

            else -> {
                orOflThrow(c !in "})]") { "'$c' has no pair" }
                str += c
            }
        }
        return false
    }

    override fun parse() {
        while (iterator.hasNext()) {
            when (val c = iterator.next()) {
                '{' -> add(ParseObject(iterator))

                '[' -> add(ParseArray(iterator))

                '(' -> add(ParseCall(iterator))

                '"', '\'' -> parseStr(c)

                commentChar -> {
                    parseSingleComment()
                }

                else -> if (parseEx(c)) return
            }
        }
        // Running out of input is accepted only at the root.
        orOflThrow(item.parent.isNull) { "Object not closed" }
    }
}
