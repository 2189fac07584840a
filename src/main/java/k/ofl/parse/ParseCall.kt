package k.ofl.parse

import k.ofl.OflCall

class ParseCall(it: ListIterator<Char>) : ParseObject(it) {
    /**
     * Parses like an object but fills an OflCall.
     */
    override val item = OflCall()
}
