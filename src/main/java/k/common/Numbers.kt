/*
 * Numeric helpers: binary size units, percentages where 100 means whole, ceiling division, range
 * clamping, null-or-negative defaults, boolean conversions and little-endian byte encoding.
 * Integer percent functions truncate, while the Double variants keep fractions.
 */
package k.common

import kotlin.math.roundToInt

//
// Bytes
//

const val KB = 1024L
/**
 * Each unit is 1024 times the previous one, so GB is 1073741824.
 */
const val MB = KB * 1024L
const val GB = MB * 1024L
const val TB = GB * 1024L
const val PB = TB * 1024L

val Long.amount get(): String = amountStr(this)

//
// Long
//

infix fun Long.partOf(value: Long) = if (value == 0L) 0 else (this.toDouble() / value * hundredPercent).roundToInt()

/**
 * Multiplies first, then divides by 100: 200L percentOf 1.5 gives 3.0.
 */
infix fun Long.percentOf(value: Double): Double {
    return this * value / hundredPercent
}

/**
 * Integer division truncates: 50L percentOf 3L gives 150 / 100 = 1.
 */
infix fun Long.percentOf(value: Long): Long {
    return this * value / hundredPercent
}

val Long.int get() = this.toInt()
val Long.negative get() = this < 0
val Long.positive get() = this > 0
val Long.isZero get() = this == 0L

/**
 * Null and negative values both fall back to l; zero is kept.
 */
fun Long?.default(l: Long) = if ((this ?: -1) < 0) l else this!!

/**
 * Ceiling division: 10 splitBy 3 is 12 / 3 = 4, and a zero divisor throws ArithmeticException.
 */
infix fun Long.splitBy(value: Long) = (this + value - 1) / value

fun Long.fixRange(min: Long, max: Long) =
        when {
            this < min -> min
            this > max -> max
            else -> this
        }

infix fun Int.splitBy(value: Int) = (this + value - 1) / value

fun Int.fixRange(min: Int, max: Int) =
        when {
            this < min -> min
            this > max -> max
            else -> this
        }

//
// Int
//

val Int.bytes
    get(): ByteArray {
        // Little-endian: byte i holds bits 8i to 8i+7, so 258 becomes [2, 1, 0, 0].
        val result = ByteArray(Int.SIZE_BYTES)
        result.indices.forEach { index ->
            result[index] = (this shr (index * Byte.SIZE_BITS)).toByte()
        }
        return result
    }

val Int.isNotHundredPercent get() = this < hundredPercent
val Int.isHundredPercent get() = this >= hundredPercent

val Long.bytes
    get(): ByteArray {
        val result = ByteArray(Long.SIZE_BYTES)
        result.indices.forEach { index ->
            result[index] = (this shr (index * Byte.SIZE_BITS)).toByte()
        }
        return result
    }

const val hundredPercent = 100

infix fun Int.percentOf(value: Double): Double {
    return this * value / hundredPercent
}

/**
 * 1 percentIn 3 gives 33.33...; a zero value gives 0.0.
 */
fun Int.percentIn(value: Int): Double {
    return if (value == 0)
        0.0
    else
        this * hundredPercent.toDouble() / value
}

infix fun Int.percentOf(value: Int): Int {
    return this * value / hundredPercent
}

val Int.even get() = this % 2 == 0
val Int.long get() = this.toLong()
val Int.odd get() = this % 2 != 0
val Int.positive get() = this > 0
val Int.negative get() = this < 0
val Int.bln get() = this != 0

fun Int?.default(i: Int) = if ((this ?: -1) < 0) i else this!!

val Long.bln get() = this != 0L
val Boolean.byte get() = if (this) 1.toByte() else 0.toByte()
val Byte.bln get() = this != 0.toByte()

const val Thousand: Long = 1000

/**
 * Thousand is a Long, so Million and Billion are Long constants too.
 */
const val Million = Thousand * Thousand

const val Billion = Million * Thousand

val Double.int get() = this.toInt()
val Double.byte get() = this.int.toByte()
val Double.long get() = this.toLong()

/**
 * Yields transform(0) through transform(this - 1) in order. A zero or negative receiver gives an
 * empty list, and 10 is only the starting capacity.
 */
inline fun <R> Int.map(transform: (Int) -> R): List<R> {
    val destination = ArrayList<R>(10)
    for (item in 0 until this) {
        destination.add(transform(item))
    }
    return destination
}
