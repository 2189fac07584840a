package k.common

import java.util.concurrent.CopyOnWriteArrayList
import k.common.Duration.Companion.INFINITE
import k.common.Duration.Companion.NEGATIVE_INFINITE
import k.common.Duration.Companion.ZERO
import org.slf4j.Logger

fun softTryProc(timeout: Duration = 5.sec, delay: Duration = 1.sec, proc: () -> Unit): Boolean {
	val timer = Timer()
	while (true) {
		runCatching {
			proc()
			// Returning from inside the lambda leaves the whole function, which is what ends the
			// loop on success.
			return true
		}.onFailure {
			// Failures keep retrying until the elapsed time passes the timeout, so the total can
			// reach about timeout plus one delay.
			if (timer.time > timeout) {
				return false
			}
			delay.sleep()
		}
	}
}

fun <T> tryProc(timeout: Duration = 5.sec, delay: Duration = 1.sec, proc: () -> T): T {
	val timer = Timer()
	while (true)
		runCatching {
			return proc()
		}.onFailure {
			if (timer.time > timeout) {
				// Only the last failure is rethrown; earlier ones are dropped.
				throw it
			}
			delay.sleep()
		}
}

/**
 * Performance check of the code
 */
fun perfCheck(label: String = "", code: () -> Unit) = Duration { code() }.also {
	println("$label${it.str}")
}

/**
 * Performance testing of the code
 */
fun perfTest(
	limit: Duration = ZERO,
	warming: Boolean = false,
	showResults: Boolean = true,
	code: () -> Unit,
): Duration {
	// Duration to make stable results
	val fastMS = 5.ms
	// A nonzero limit under 5 ms is measured too noisily on a cold start, so one silent run warms
	// the code first.
	if (warming || !limit.isZero && limit < fastMS) perfTest(ZERO, false, false, code)

	var minCount = 10
	val fastCount = 100
	var totalCount = 0
	var totalDuration = ZERO
	var maxDuration = NEGATIVE_INFINITE
	var minDuration = INFINITE
	var seriesCount = 0

	while (seriesCount < minCount) {
		val duration = Duration { code() }
		seriesCount++
		totalCount++
		// If the code is fast then increase the number of launches
		if (duration < fastMS) {
			// Once any run takes under 5 ms, a stable series needs 100 runs instead of 10, and
			// this never drops back.
			minCount = fastCount
		}
		if (duration > maxDuration) {
			// A new extreme restarts the series, so the loop ends only after minCount runs in a
			// row bring neither a new minimum nor a new maximum.
			seriesCount = 0
			maxDuration = duration
		}
		if (duration < minDuration) {
			seriesCount = 0
			minDuration = duration
		}
		totalDuration += duration
	}

	val avgDuration = totalDuration / totalCount

	if (showResults) {
		msgInt("\n==== Performance test ====\n\n", MsgType.Text)
		if (!warming) {
			if (avgDuration < fastMS) {
				msgInt("The result is unstable because the average duration is less than ${fastMS.str}\n", MsgType.Warning)
			}
		}
		msgInt("Avg: ${avgDuration.str}", MsgType.Info)
		if (limit > 0L && limit >= avgDuration) {
			msgInt(" [$limit passed]", MsgType.Ok)
		}
		msgInt("\nMin: $minDuration\n", MsgType.Ok)
		msgInt("Max: $maxDuration\n\n", MsgType.Error)
		msgInt("Count : $totalCount\n", MsgType.Text)
		msgInt("\n==========================\n\n", MsgType.Text)
	}
	// A zero limit disables the check; otherwise an average above the limit throws after the
	// results are shown.
	if (!(limit.isZero || limit >= avgDuration)) {
		throw CheckError("Time limit ($limit) exceeded with a value of $avgDuration!")
	}
	return avgDuration
}

fun <T> stage(
	message: String,
	msgType: MsgType = MsgType.Info,
	logError: Boolean = false,
	errorText: String = "",
	code: () -> T
): T = try {
	val timer = Timer()
	msg("$message... ".n, msgType)
	code().also {
		msg("Done (${timer.time})".n, MsgType.InfoOk)
	}
} catch (e: Throwable) {
	// Builds the failure line from the stage message, prefixed with "Failed to " and ending in a
	// dot.
	val text = message.unTitle.dot.prefix("Failed to ")
	val errorMessage = errorText.ifBlank {
		"\n$text\n${e.str.trim()}"
	}.n.replace("\n", "\n    ")
	if (logError) {
		msg(errorMessage, MsgType.Error)
		e.printStackTrace()
	}
	// The cause is wrapped as text only, so callers see the message and not the original exception
	// type.
	throw Error(errorMessage)
}

fun <T> stage(
	message: String,
	log: Logger,
	errors: CopyOnWriteArrayList<String>? = null,
	errorText: String = "",
	code: () -> T
): T = try {
	// An empty message is rejected before any logging, and that failure is reported through the
	// catch below.
	message.isNotEmpty().orThrow("Empty stage message")
	val timer = Timer()
	log.info("$message... ")
	code().also {
		log.info("$message: Done (${timer.time})")
	}
} catch (e: Throwable) {
	val text = message.unTitle.dot.prefix("Failed to ")
	val errorMessage = errorText.default {
		"\n$text\n${e.str.trim()}"
	}.n.replace("\n", "\n    ")
	log.error(errorMessage)
	errors?.add(errorMessage)
	throw Error(errorMessage)
}

/**
 * Calls the specified function [code] and returns its result, or null if it throws.
 * Out-of-memory and uninitialized property errors are rethrown.
 */
inline fun <T> mute(code: () -> T): T? = try {
	code()
} catch (e: Throwable) {
	// These two are passed through so memory exhaustion and uninitialised state are never hidden
	// as a null result.
	if (e is OutOfMemoryError || e is UninitializedPropertyAccessException) throw e
	null
}

/**
 * Calls the specified function [code] and returns its result, or the result of [default]
 * for the thrown exception. Out-of-memory and uninitialized property errors are rethrown.
 */
inline fun <T> mute(default: (Throwable) -> T, code: () -> T): T = try {
	code()
} catch (e: Throwable) {
	if (e is OutOfMemoryError || e is UninitializedPropertyAccessException) throw e
	default(e)
}

/**
 * Calls the specified function [code] and returns the trimmed message of the thrown exception,
 * or an empty string if nothing was thrown.
 */
fun softCatch(code: () -> Unit) = try {
	code()
	""
} catch (e: Throwable) {
	e.str.trim()
}
