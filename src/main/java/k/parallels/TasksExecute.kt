/*
 * Polls a condition, and runs work on one virtual thread per item or on a fixed set of workers
 * drawn from a pool. The plain parallel forms join every thread and then rethrow the first error
 * recorded. The pool form starts pool.count workers that share one iterator.
 */
package k.parallels

import java.util.concurrent.atomic.AtomicReference

import k.common.Duration
import k.common.Timer

const val SMALL_PAUSE = 100L // ms

/**
 * Calls code at once, then again after each 100 ms pause, calling timer.checkTimeOut with timeOut
 * and message between tries until code returns true.
 */
fun waitFor(timeOut: Duration, message: String, code: () -> Boolean) {
    val timer = Timer()
    while (!code()) {
        Thread.sleep(SMALL_PAUSE)
        timer.checkTimeOut(timeOut, message)
    }
}

fun <T, R> Iterable<T>.parallel(code: (T) -> R): List<R> {
    val error = AtomicReference<Throwable?>(null)
    // Results arrive in completion order, not item order; sync guards the list because threads add
    // to it concurrently.
    val results = mutableListOf<R>()
    val sync = Sync()
    this.map { item ->
        Thread.startVirtualThread {
            try {
                val res = code(item)
                sync {
                    results.add(res)
                }
            } catch (e: Throwable) {
                // Only the first error is kept, later ones are dropped, and the other items still
                // run to the end.
                error.compareAndSet(null, e)
            }
        }
    }.forEach { it.join() }
    error.get()?.let { throw it }
    return results
}

/**
 * Runs code for 1 through this, so zero or a negative count runs nothing.
 */
fun Int.parallel(code: (Int) -> Unit) {
    (1..this).parallel(code)
}

@JvmName("parallel_2")
fun <T> Iterable<T>.parallel(code: (T) -> Unit) {
    val error = AtomicReference<Throwable?>(null)
    this.map { item ->
        Thread.startVirtualThread {
            try {
                code(item)
            } catch (e: Throwable) {
                error.compareAndSet(null, e)
            }
        }
    }.forEach { it.join() }
    error.get()?.let { throw it }
}

fun <I, T> Iterable<I>.parallel(pool: Pool<T>, code: (I, T) -> Unit) {
    val iterator = this.iterator()
    val threads = mutableListOf<Thread>()
    val sync = Sync()
    for (i in 0 until pool.count) {
        threads.add(
            Thread.startVirtualThread  {
                val resource = pool.resource
                while (true) {
                    // hasNext and next must run together under the lock because the iterator is
                    // shared; returning from the thread ends this worker once the items run out.
                    val item = sync {
                        if (iterator.hasNext()) iterator.next()
                        else return@startVirtualThread
                    }
                    code(item, resource)
                }
            }
        )
    }

    threads.forEach { it.join() }
}
