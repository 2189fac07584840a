/*
 * Caps how many callers may run code at once, using a semaphore that holds count permits. Callers
 * either pair lock or tryLock with unLock themselves, or use invoke, which acquires a permit, runs
 * the block and releases it in a finally.
 */
package k.parallels

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import k.common.Duration

class Limiter(count: Int = 1) {
    private val semaphore = Semaphore(count)

    fun lock() {
        semaphore.acquire()
    }

    fun tryLock(timeOut: Duration): Boolean {
        return semaphore.tryAcquire(timeOut.ms, TimeUnit.MILLISECONDS)
    }

    fun unLock() {
        semaphore.release()
    }

    inline operator fun <T> invoke(code: () -> T): T {
        lock()
        return try {
            code()
        } finally {
            unLock()
        }
    }

    inline operator fun <T> invoke(
        timeOut: Duration,
        default: () -> T = {
            throw TimeoutException("Timeout $timeOut exceed")
        },
        code: () -> T
    ): T {
        // The default branch holds no permit, so it must not call unLock; unless replaced, it
        // throws TimeoutException.
        return if (tryLock(timeOut)) {
            try {
                code()
            } finally {
                unLock()
            }
        } else default()
    }
}
