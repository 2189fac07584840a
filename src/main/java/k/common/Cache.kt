/*
 * Caches a built value and rebuilds it on read once the timeout has passed or invalidate has
 * raised the generation. Building and invalidating run under one Sync.
 */
package k.common

import java.util.concurrent.atomic.AtomicLong

import k.parallels.Sync

class Cache<T : Any>(private val timeout: Duration = Duration.INFINITE, private val builder: () -> T) {

    private val timer = Timer()
    private val generation = AtomicLong(0L)
    /**
     * Starts below generation 0, so the first getValue always builds.
     */
    private val committed = AtomicLong(-1L)
    private val sync = Sync()
    private lateinit var cachedValue: T
    fun getValue(): T {
        sync {
            if (!actual) {
                // The generation is read before builder runs and committed after it, so committed
                // never exceeds the generation that the value was built from.
                val actualGeneration = generation.get()
                cachedValue = builder()
                timer.reset()
                committed.set(actualGeneration)
            }
        }
        return cachedValue
    }

    val actual get() = timer.time <= timeout && generation.get() <= committed.get()

    fun invalidate(code: () -> Unit = {}) = sync {
        code()
        generation.incrementAndGet()
    }

    fun waitForActual() {
        while (!actual) {
            Thread.sleep(step)
        }
    }

    /**
     * Polls every step milliseconds until a build at or after the given generation has been
     * committed.
     */
    fun waitForGeneration(generation: Long) {
        while (committed.get() < generation) {
            Thread.sleep(step)
        }
    }
}
