package k.common

class Log: LogItem(null, LogContext(), "[Root]", "", LogStatus.Success, 100, 0) {
    companion object {
        /**
         * One shared root log instance, with no parent and status Success.
         */
        val EMPTY: Log = Log()
    }
}
