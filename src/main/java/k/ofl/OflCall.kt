/*
 * OFL object variant written between parentheses, whose clone stays an OflCall.
 */
package k.ofl

class OflCall : OflObject() {
    override val startChar: Char = '('
    override val finishChar: Char = ')'

    override val clone: OflItem get() = doClone(OflCall())
}
