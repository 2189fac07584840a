/*
 * Helpers run code blocks and turn each caught Throwable into a rethrow, a report, or a collected
 * string.
 */
package k.common

inline fun <T> replaceError(message: String, block: () -> T): T {
	return try {
		block()
	} catch (e: Throwable) {
		// The new Exception keeps only the caught error's toString text, with no cause attached.
		throw Exception("$message\n$e")
	}
}

fun <T> showBadItem(item: String, block: () -> T): T {
	return try {
		block()
	} catch (e: Throwable) {
		msg(item.n, MsgType.Error)
		throw e
	}
}

fun collectErrors(vararg code: () -> Unit): List<String> {
	return code.mapNotNull {
		try {
			it()
			null
		} catch (e: Throwable) {
			e.str
		}
	}
}

val Throwable.fmtStackTrace get() = this.stackTraceToString().minus("at ")
