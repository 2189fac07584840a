/*
 * Immutable record of a name with its start and finish positions.
 */
package k.ofl

class VarMatch(
    val start: Int,
    val finish: Int,
    val name: String
)
