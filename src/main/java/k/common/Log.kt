/*
 * Log is a root LogItem built with a new LogContext, Success status and defaultLogCapacity.
 */
package k.common

const val maxStatusLen = 10

const val defaultLogCapacity = 100.toShort()

const val offset: Int = 2

class Log: LogItem(null, LogContext(), "[Root]", "", LogStatus.Success, defaultLogCapacity, 0) {
    companion object {
        val EMPTY: Log = Log()
    }
}
