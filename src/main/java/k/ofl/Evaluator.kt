/*
 * Expands variable references in OFL values. Each pass finds the rightmost unescaped $name or
 * ${name}, looks the name up, and splices in the recursively evaluated value. Escaped markers (\$)
 * stay masked until the loop ends and are then unmasked.
 */
package k.ofl

import k.common.mustBeFound
import k.common.sub

const val varMarker = '$'
const val varMask = '\\'
const val varBodyStart = '{'
const val varBodyFinish = '}'


fun OflItem.eval(expr: String, vararg externalData: OflObject): String {
    var res: String = expr
    while (true) {
        val m = extractVarName(res)
        if (m.name.isBlank()) break
        val varName = m.name
        // Lookup starts at this item if it is an object, otherwise at its parent, and searches
        // upward. The externalData objects are tried in order only when the tree has no such name.
        val varValue = (this as? OflObject ?: parent.mustBeFound("Invalid OFL tree"))
                .getOrNull(varName, OflObject.OflRecursive.Up)
                ?: externalData.firstNotNullOfOrNull { it.getOrNull(varName) }
                        .mustBeFound(varName)
        // The substituted value is evaluated recursively, so "$a" with a = "x${b}" and b = "1"
        // yields "x1". Markers left in it are literal text, so they are masked again until the end.
        res = res.sub(0, m.start) + eval(varValue.value, *externalData).replace("$", "\\$") + res.sub(m.finish + 1, res.length)
    }
    return res.replace("\\$", "$")
}

/**
 * Scans backward, so the last unescaped marker is handled first. finish is the index of the
 * reference's last character; for "a$bc.d" the result is start 1, finish 3, name "bc".
 */
private fun extractVarName(text: String): VarMatch {
    fun String.isLetter(position: Int) = text[position].isLetter()

    val last = text.length - 1
    var start = last

    while (start >= 0) {
        if (text[start] == varMarker && !(start > 0 && text[start - 1] == varMask)) break
        start--
    }

    // A lone "$" of length one is kept as plain text rather than rejected.
    if (start < 0 || text.length < 2) return VarMatch(0, 0, "")
    if (start == last) throw OFLError("Variable without name")

    if (text[start + 1] == varBodyStart) {
        var finish = start + 2
        while (finish <= last) {
            if (text[finish] == varBodyFinish) return VarMatch(start, finish, text.substring(start + 2, finish))
            finish++
        }
        throw OFLError("Unterminated variable")
    }

    var finish = start + 1
    while (finish <= last) {
        if (!text.isLetter(finish)) {
            if (start + 1 == finish) throw OFLError("Variable without name")
            return VarMatch(start, finish - 1, text.substring(start + 1, finish))
        }
        if (finish == last) break
        finish++
    }

    return VarMatch(start, last, text.substring(start + 1, last + 1))
}
