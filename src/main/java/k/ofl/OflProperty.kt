/*
 * Leaf item that keeps a string value beside its name and is cloned by copying both. Its text
 * forms write name = value, with the value quoted by quoteStr where needed.
 */
package k.ofl

import k.common.isNotNull
import k.common.merge
import k.common.pad
import k.serializing.appendEscaped

class OflProperty : OflItem {

    override var value = ""

    constructor()
    constructor(name: String, value: String) : this() {
        this.name = name
        this.value = value
    }

    override val clone: OflItem
        get() {
            val property = OflProperty()
            property.name = name
            property.value = value
            return property
        }

    /**
     * Array elements are written as their value alone; other properties become "name":value pairs.
     */
    override val json get() = (if (parent is OflArray) "" else super.json + ":") + (
                    if (value.isEmpty()) "\"\""
                    else {
                        val first = value.first()
                        if ((first in "0123456789" && value.toDoubleOrNull().isNotNull) ||
                                (first == 'f' && value == "false") ||
                                (first == 't' && value == "true")) value
                        else "\"${StringBuilder().appendEscaped(value)}\""
                    }).replace("\n", "\\n")

    override fun fmt(offset: String, alignPos: Int): String {
        val titleStr = title
        // The title is padded to the alignment column, so title "a" with alignPos 5 is followed by
        // four spaces before "= ".
        return offset + titleStr.merge(' '.pad(alignPos - titleStr.length) + "= ") + quoteStr(value)
    }

    override val str get() = super.str.merge("=") + quoteStr(value)
}
