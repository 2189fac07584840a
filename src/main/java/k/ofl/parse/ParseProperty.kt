package k.ofl.parse

import k.ofl.OflProperty

class ParseProperty(iterator: ListIterator<Char>) : ParseItem(iterator) {
    override val item = OflProperty()

    override fun parse() {
        while (iterator.hasNext()) {
            val c = iterator.next()
            when (c) {

                '"', '\'', '`' -> {
                    parseStr(c)
                    break
                }

                '\n', '\r' -> break

                commentChar -> {
                    parseSingleComment()
                    // A comment after the value ends it, with its line; one before it lets the
                    // value follow on the next line.
                    if (str > "") break
                    continue
                }

                '}', ']', ')', '[', '{', '(' -> {
                    // Steps back so the enclosing parser still sees the bracket.
                    iterator.previous()
                    break
                }

                in nonPrintChars -> when {
                    // Leading whitespace is skipped; whitespace after the value ends it.
                    str > "" -> break
                }

                else -> str += c
            }
        }

        item.value = str
    }
}
