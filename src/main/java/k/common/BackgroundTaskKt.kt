/*
 * Builds a BackgroundTask with a one-second period and a 200 ms debounce by default.
 */
package k.common

fun backgroundTask(
    desc: String,
    parentLog: LogItem,
    period: Duration = 1.sec,
    debounce: Duration = 200.ms,
    code: (LogItem) -> Unit
) = BackgroundTask(desc, parentLog, period, debounce, code)
