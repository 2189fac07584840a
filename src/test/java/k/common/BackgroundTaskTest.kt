/*
 * Exercises backgroundTask, Cache and future. A task runs once at start, again on activate and
 * after each period, and turns a burst of activations into one run. A Cache builds lazily and
 * builds again after invalidate or once its lifetime passes.
 */
package k.common

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import k.captured
import k.parallels.waitFor
import org.testng.Assert.assertEquals
import org.testng.Assert.assertFalse
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class BackgroundTaskTest {
    @Test
    fun runsAtStartOnActivationAndOncePerBurst() {
        val runs = AtomicInteger()
        val log = Log()
        captured {
            val task = backgroundTask("job", log, period = 1.h, debounce = 300.ms) { runs.incrementAndGet() }
            waitFor(10.sec, "no first run") { runs.get() == 1 }
            // lets the first pass end before waiting for the next one
            1.sec.sleep()
            // wait = true returns only after the triggered run, so the count is already 2.
            task.activate(wait = true)
            assertEquals(runs.get(), 2)
            // Five quick activations fall within the 300 ms debounce, so they give a single third
            // run.
            repeat(5) { task.activate() }
            waitFor(10.sec, "no run after the burst") { runs.get() >= 3 }
            1.sec.sleep()
            assertEquals(runs.get(), 3)
            // After stop, activate starts no more runs, so the count stays 3 and the single stage
            // in the log holds three entries.
            task.stop()
            task.activate()
            1.sec.sleep()
        }
        assertEquals(runs.get(), 3)
        assertEquals(log.items.single().items.size, 3)
    }

    @Test
    fun runsAgainAfterPeriod() {
        val runs = AtomicInteger()
        captured {
            val task = backgroundTask("tick", Log(), period = 100.ms, debounce = 10.ms) { runs.incrementAndGet() }
            waitFor(10.sec, "no runs after the period") { runs.get() >= 3 }
            task.stop()
        }
    }

    @Test
    fun cacheRebuildsWhenStale() {
        val builds = AtomicInteger()
        val cache = Cache { builds.incrementAndGet() }
        assertEquals(cache.getValue() to cache.getValue(), 1 to 1)
        cache.invalidate()
        assertFalse(cache.actual)
        // The rebuild runs on another thread, and waitForActual blocks until the cached value is
        // current again.
        Thread.startVirtualThread { cache.getValue() }
        cache.waitForActual()
        cache.waitForGeneration(1)
        assertEquals(cache.getValue(), 2)

        val timed = Cache(100.ms) { builds.incrementAndGet() }
        assertEquals(timed.getValue(), 3)
        // 300 ms exceeds the 100 ms lifetime, so the cached 3 is stale and the next read builds 4.
        300.ms.sleep()
        assertFalse(timed.actual)
        assertEquals(timed.getValue(), 4)
    }

    @Test
    fun futureStartsAtOnce() {
        val started = CountDownLatch(1)
        val value by future("answer") { started.countDown(); 42 }
        assertTrue(started.await(10, TimeUnit.SECONDS))
        assertEquals(value, 42)
    }
}
