/*
 * Parses the given text into the given OFL root as soon as it is constructed.
 */
package k.ofl.parse

import k.ofl.OFL

class OflParser(str: String, override val item: OFL) : ParseObject(str.toList().listIterator()) {

    init {
        parse()
    }
}
