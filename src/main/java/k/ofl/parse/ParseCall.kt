/*
 * Parses a parenthesised group the same way as an object, collecting its children into a call
 * item.
 */
package k.ofl.parse

import k.ofl.OflCall

class ParseCall(iterator: ListIterator<Char>) : ParseObject(iterator) {
    override val item = OflCall()
}
