/*
 * Base of the recursive-descent parsers. Each parser reads from the one character iterator it
 * shares with its parent, collects token text in str and owns the item it fills. Subclasses
 * override parse, and errors throw OFLError tagged with the item's path.
 */
package k.ofl.parse

import k.common.default
import k.ofl.OFLError
import k.ofl.OflItem

const val commentChar = '#'

open class ParseItem(internal val iterator: ListIterator<Char>) {
    open val item = OflItem()
    internal val nonPrintChars = '\u0000'..' '

    internal var str = ""
    internal var strComplete = false
    /**
     * Appends to any text already in str until the matching quote. There is no escaping, so the
     * quote character cannot occur inside. End of input throws.
     */
    internal fun parseStr(strChar: Char): String {
        while (iterator.hasNext()) {
            val c = iterator.next()
            when (c) {
                strChar -> return str
                else -> str += c
            }
        }
        error("Unclosed string")
    }

    /**
     * Stops after consuming the line break.
     */
    fun parseSingleComment() {
        while (iterator.hasNext())
            when (iterator.next()) {
                '\n', '\r' -> break
            }
    }

    /**
     * A # right after the opener turns the rest of the line into a comment. Otherwise the comment
     * runs until the next #.
     */
    internal fun parseComment() {
        var isFirstChar = true
        while (iterator.hasNext()) {
            when (iterator.next()) {

                commentChar -> {
                    if (isFirstChar) parseSingleComment()
                    return
                }

                else -> isFirstChar = false
            }
        }
        error("Comment not closed")
    }

    open fun parse() {}

    fun error(text: String): Nothing = throw OFLError("[${item.path.default("Root")}] $text")

    fun orOflThrow(cond: Boolean, text: () -> String) {
        if (!cond)
            error(text())
    }
}
