/*
 * Formats counts and byte sizes as short strings by checking unit parts from largest to smallest
 * and printing the first one that fits.
 */
package k.common

import java.text.DecimalFormat

val Int.amount get(): String = amountStr(toLong())

fun amountStr(size: Long) = sizeStr(
    size, arrayOf(
        Part(Billion, "B"),
        Part(Million, "M"),
        Part(Thousand, "K"),
        Part(1, "")
    ), "0"
)

//-------------------------------------------------------------

val Int.sizeStr get(): String = sizeStr(toLong())
val Long.sizeStr get(): String = sizeStr(this)

fun sizeStr(size: Long) = sizeStr(
    size, arrayOf(
        Part(PB, "PB"),
        Part(TB, "TB"),
        Part(GB, "GB"),
        Part(MB, "MB"),
        Part(KB, "KB"),
        Part(1, "b")
    ), "0 b"
)

//-------------------------------------------------------------

fun sizeStr(size: Long, parts: Array<Part>, zeroStr: String): String {
    var s = size
    // The first part with a non-zero whole quotient wins, so the parts must be ordered from
    // largest to smallest.
    parts.forEach { part ->
        val v = s * 1.0 / part.size
        if (!v.toLong().isZero) {
            s -= v.toLong() * size
            // Values under 10 keep one decimal place. The space before the suffix is trimmed when
            // the unit is empty, so 7 with Part(1, "") gives "7".
            return DecimalFormat(if (v < 10) "#.#" else "#").format(v) + " ${part.suffix}".trimEnd()

        }
    }
    return zeroStr
}
