/*
 * Defines nanosecond-based unit constants, formats a nanosecond Long as text in durationStr, reads
 * text back into nanoseconds in parseDuration, and adds number extensions such as 5.sec that build
 * Duration values. Both durationStr and parseDuration walk the units from the largest down, so
 * each unit's part is handled before smaller ones.
 */
@file:JvmName("DurationKt")

package k.common

import java.text.DecimalFormat

const val nanoSecond = 1L
const val microSecond = nanoSecond*1000
const val milliSecond = microSecond*1000
const val second = milliSecond*1000
const val minute = second*60
const val hour = minute*60
const val day = hour*24
const val week = day*7
/**
 * A month is fixed at 30 days and a year at 365.
 */
const val month = day*30
const val year = day*365

// largestOnly = true: only the largest non-zero unit, largestOnly = false: every non-zero unit
fun Long.durationStr(largestOnly: Boolean): String {
    if (this == 0L) return "0"

    var v: Long = this
    var res = ""
    // Greedy split: each unit takes the whole count it holds and passes on the rest, so
    // 90_000_000_000 ns gives 1 m, then 30 s.
    arrayOf(
        month to "mon",
        day to "d",
        hour to "h",
        minute to "m",
        second to "s",
        milliSecond to "ms",
        microSecond to "us",
        nanoSecond to "ns").forEach { (unit, sign) ->
            val value: Double = v.toDouble() / unit
            val truncVal: Long = value.toLong()
            v -= truncVal * unit
            if (!truncVal.isZero) {
                // One decimal below 10, none from 10 up: 90 s gives "1.5 m", 15 minutes give "15
                // m".
                if (largestOnly) return DecimalFormat(if (value < 10.0) "#.#" else "#").format(value) + " $sign"
                else res += "$truncVal $sign "
            }
    }
    return res.trimEnd()
}

fun parseDuration(str: String): Long {
    return try {
        var duration: Long = 0
        // Spaces are removed first, so "1.5 h" becomes "1.5h"; a decimal comma counts as a dot.
        var fixedStr: String = str.low.minus(" ")

        // Takes the first suffix whose left side ends in a digit and whose right side is empty or
        // starts with one, adds that number times multiplicator, and keeps only the right side.
        // For "1h30m": "h" adds one hour and leaves "30m", then "m" adds 30 minutes.
        fun parsePart(multiplicator: Long, vararg suffixes: String) {
            suffixes.forEach {
                if (fixedStr.contains(it)) {
                    val parts = fixedStr.split(it)
                    // The digit check keeps "m" from matching inside "500ms", since "s" follows
                    // it.
                    if (!parts.first().isBlank() && parts.first().last().isDigit() && (parts[1].isEmpty() || parts[1].first().isDigit())) {
                        fixedStr = parts[1]
                        duration += (parts.first().trim { ch -> ch !in "-0123456789." }.replace(',', '.').toDouble() * multiplicator).long
                        // Leaves parsePart only, so each unit adds at most once.
                        return
                    }
                }
            }
        }

        parsePart(month, "months", "month", "mon")
        parsePart(week, "weeks", "week", "w")
        parsePart(day, "days", "day", "d")
        parsePart(hour, "hours", "hour", "hr", "h")
        parsePart(minute, "min", "m")
        parsePart(second, "sec", "s")
        parsePart(milliSecond, "ms")
        parsePart(microSecond, "us", "u")
        parsePart(nanoSecond, "ns", "n")

        // Trailing text with no unit counts as nanoseconds, so "1h5" is one hour plus 5 ns and
        // "250" is 250 ns.
        if (!fixedStr.isBlank())
            duration += fixedStr.trim { it !in "-0123456789." }
                    .replace(',', '.')
                    .toDouble()
                    .long

        duration
    } catch (it: Throwable) {
        throw Exception("Invalid duration string\n$it")
    }
}

/**
 * Int times a Long constant is computed in Long, so 3.w does not overflow Int.
 */
val Int.w get() = Duration(this * week)
val Int.d get() = Duration(this * day)
val Int.h get() = Duration(this * hour)
val Int.min get() = Duration(this * minute)
val Int.sec get() = Duration(this * second)
val Int.ms get() = Duration(this * milliSecond)
val Int.us get() = Duration(this * microSecond)

val Long.w get() = Duration(this * week)
val Long.d get() = Duration(this * day)
val Long.h get() = Duration(this * hour)
val Long.min get() = Duration(this * minute)
val Long.sec get() = Duration(this * second)
val Long.ms get() = Duration(this * milliSecond)
val Long.us get() = Duration(this * microSecond)

/**
 * The fraction is kept before truncating: 1.5.sec gives 1_500_000_000 ns.
 */
val Double.sec get() = Duration((this * second).toLong())
val Double.min get() = Duration((this * minute).toLong())
val Double.h get() = Duration((this * hour).toLong())
