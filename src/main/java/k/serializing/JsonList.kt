/*
 * JsonObj variant that writes square brackets, so what it opens and closes are JSON arrays.
 */
package k.serializing

import java.util.Stack

class JsonList(builder: StringBuilder, stack: Stack<Char>) :
    JsonObj(builder, stack) {

    override val startChar: Char
        get() = '['

    override val finishChar: Char
        get() = ']'
}
