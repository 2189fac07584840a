/*
 * Wraps a signed nanosecond count, built from a number, a text read by parseDuration, the time
 * taken to run a block, or the gap between two dates. Unit getters divide by the DurationKt
 * constants, operators return new Duration objects, and toString formats through durationStr
 * showing only the largest unit.
 */
package k.common

import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.system.measureNanoTime

class Duration {
    /**
     * Nanoseconds, fixed once construction ends.
     */
    val value: Long

    companion object {
        val ZERO = Duration(0)
        val INFINITE = Duration(Long.MAX_VALUE)
        val NEGATIVE_INFINITE = Duration(Long.MIN_VALUE)

        val ATOM = 1L
    }

    constructor(value: Long) { this.value = value }
    constructor(str: String) : this(parseDuration(str))
    constructor(code: () -> Unit) : this(measureNanoTime(code))
    /**
     * Measures from the given date to now; because of abs, a future date gives the same positive
     * length as a past one.
     */
    constructor(date: Date) : this(Date(), date)
    /**
     * Only millisecond precision: dates 1500 ms apart give 1_500_000_000 ns.
     */
    constructor(someTime: Date, anotherTime: Date)
            : this(TimeUnit.MILLISECONDS.toNanos(abs(someTime.time - anotherTime.time)))

    /**
     * Each getter truncates toward zero, so 1_999_999 ns reads as 1999 us and 1 ms.
     */
    val us get() = value/microSecond
    val ms get() = value/milliSecond
    val sec get() = value/second
    val min get() = value/minute
    val hours get() = value/hour
    val days get() = value/day
    val months get() = value/month
    val isZero get() = value == 0L
    val isPositive get() = value > 0
    val isNegative get() = value < 0

    infix operator fun minus(duration: Duration) = Duration(value - duration.value)
    /**
     * Shifts the date by whole milliseconds, dropping any sub-millisecond rest.
     */
    infix operator fun plus(time: Date) = Date(ms + time.time)
    infix operator fun plus(duration: Duration) = Duration(value + duration.value)
    infix operator fun plus(duration: Long) = Duration(value + duration)

    infix operator fun div(divider: Long) = Duration(value / divider)
    infix operator fun div(divider: Double) = Duration((value / divider).toLong())
    infix operator fun div(divider: Int) = Duration(value / divider)
    /**
     * Ratio as a Double, e.g. 3 s / 2 s gives 1.5.
     */
    infix operator fun div(duration: Duration) = value.toDouble()/duration.value

    infix operator fun times(multiplicator: Long) = Duration(value * multiplicator)
    infix operator fun times(multiplicator: Int) = Duration(value * multiplicator)
    infix operator fun times(multiplicator: Double) = Duration((value * multiplicator).long)

    /**
     * Returns -1, 0 or 1 by the raw nanosecond values.
     */
    operator fun compareTo(duration: Duration) = if (duration.value == value) 0 else if (duration.value > value) -1 else 1
    operator fun compareTo(duration: Long) = if (duration == value) 0 else if (duration > value) -1 else 1
    /**
     * Parses the text first, so a bad string throws the Exception from parseDuration.
     */
    operator fun compareTo(duration: String) = compareTo(Duration(duration))
    /**
     * Raw Long, Int or Byte counts compare equal when they hold the same nanoseconds.
     */
    override fun equals(other: Any?)
        = when (other) {
            is Long -> value == other
            is Int -> value == other.toLong()
            is Byte -> value == other.toLong()
            is Duration -> value == other.value
            else -> false
        }
    /**
     * On a tie the argument is returned.
     */
    fun max(value: Duration) = if (this.value > value.value) this else value
    fun min(value: Duration) = if (this.value < value.value) this else value
    override fun hashCode() = value.hashCode()
    override fun toString() = str

    /**
     * str shows only the largest unit, string shows every non-zero unit.
     */
    val str get() = value.durationStr(true)
    val string get() = value.durationStr(false)
    val duration get() = java.time.Duration.ofNanos(value)

    /**
     * Sleeps whole milliseconds; below 1 ms it returns at once.
     */
    fun sleep() { if (ms >= 1) Thread.sleep(ms) }
    /**
     * Uniform over 0..value inclusive; a negative value gives an empty range, on which random()
     * throws.
     */
    val random get() = Duration((0..value).random())
}
