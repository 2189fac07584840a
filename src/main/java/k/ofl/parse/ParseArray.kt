/*
 * Parses a bracketed list into an array. Each run of text ended by whitespace or the closing
 * bracket becomes an unnamed element item whose name is that text, and = is rejected.
 */
package k.ofl.parse

import k.ofl.OflArray

class ParseArray(iterator: ListIterator<Char>) : ParseObject(iterator) {
    override val item = OflArray()

    override fun parseEx(c: Char): Boolean {
        when {
            c == '=' -> error("Array cannot contain named values")

            c in nonPrintChars -> {
                if (str > "") add(ParseItem(iterator))
            }

            c == item.finishChar -> {
                if (str > "") add(ParseItem(iterator))
                return true
            }

            else -> str += c
        }
        return false
    }
}
