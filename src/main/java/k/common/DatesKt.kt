/*
 * Date helpers: fixed time and file-date formats, arithmetic with durations and milliseconds, and
 * conversion to SQL timestamps.
 */
package k.common

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date

const val TimeFormat = "HH:mm:ss"
const val FileDateFormat = "yyyy.MM.dd"
const val FileDateTimeFormat = "$FileDateFormat $TimeFormat"
/**
 * This function lacks the operator modifier, so it is called as date.minus(d) and not with the
 * minus sign.
 */
fun Date.minus(duration: Duration) = Date(time - duration.ms)
operator fun Date.minus(value: Date) = time - value.time
/**
 * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
 * threads.
 */
val strTime: String get() = SimpleDateFormat(TimeFormat).format(Date())
val fileNow: String get() = SimpleDateFormat(FileDateTimeFormat).format(Date())

val Date.asSQL get() = Timestamp(time)
val Date.asDateStr get() = SimpleDateFormat(FileDateFormat).format(this)
val Date.asDateTimeStr get() = SimpleDateFormat(FileDateTimeFormat).format(this)
