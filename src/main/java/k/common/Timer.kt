/*
 * Measures elapsed time since construction or the last reset using System.nanoTime; stop freezes
 * the live time into duration, and reset returns it before restarting.
 */
package k.common

import k.common.Duration.Companion.ZERO

class Timer {
	private var start = nanoSeconds()

	fun stop() = apply {
		duration = time
	}

	var duration = ZERO
		private set

	val time: Duration
		get() = Duration(nanoSeconds() - start)

	private fun nanoSeconds() = System.nanoTime()

	fun reset() = time.also {
		start = nanoSeconds()
	}

	fun checkTimeOut(timeOut: Duration, message: String = "Timeout exceeded $time of $timeOut") =
		(time <= timeOut).also {
			if (!it) throw CheckError(message)
		}

	/**
	 * When polled repeatedly, runs code at most once per elapsed timeOut interval.
	 */
	fun checkTimeOut(timeOut: Duration, code: () -> Unit) {
		if (time > timeOut) {
			code()
			reset()
		}
	}
}
