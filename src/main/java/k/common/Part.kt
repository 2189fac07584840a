/*
 * Holds a size together with a suffix string.
 */
package k.common

class Part(
    val size: Long,
    val suffix: String
)
