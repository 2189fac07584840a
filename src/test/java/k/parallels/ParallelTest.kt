/*
 * Checks the concurrency helpers: `parallel` over lists, ranges, plain counts and a resource pool,
 * the `Limiter` and `Sync` locks, per-thread `MultiStorage`, and the polling `waitFor` and
 * `Sleepy` waits. Each test starts its parallel work and then asserts on what the items recorded
 * in thread-safe collections or counters after the call returned.
 */
package k.parallels

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import k.common.CheckError
import k.common.ms
import k.tests.mustTrowHere
import org.testng.Assert.assertEquals
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class ParallelTest {
    @Test
    fun runsItemsAndRethrowsAfterAll() {
        assertEquals(listOf(1, 2, 3).parallel<Int, Int> { it * 2 }.sorted(), listOf(2, 4, 6))
        val ran = AtomicInteger()
        Exception("bad").mustTrowHere {
            (1..5).parallel { i: Int ->
                ran.incrementAndGet()
                if (i == 2) throw Exception("bad")
            }
        }
        assertEquals(ran.get(), 5)
        val seen = ConcurrentHashMap.newKeySet<Int>()
        // An Int receiver runs the block once for each number from 1 to that count, so 3 gives
        // items 1, 2 and 3.
        3.parallel { seen += it }
        assertEquals(seen, setOf(1, 2, 3))
    }

    @Test
    fun handsPoolResources() {
        val created = AtomicInteger()
        // The factory numbers the resources as it creates them, so with two slots the pool holds 1
        // and 2.
        val pool = RoundPool(2) { created.incrementAndGet() }
        val used = ConcurrentHashMap<Int, Int>()
        (1..20).parallel(pool) { item, resource -> used[item] = resource }
        assertEquals(used.keys, (1..20).toSet())
        // each of the two workers takes its own resource, whether or not it gets items
        assertEquals(created.get(), 2)
        assertTrue(setOf(1, 2).containsAll(used.values))
        val all = mutableListOf<Int>()
        pool.forEachResource { all += it }
        assertEquals(all, listOf(1, 2))
        // Direct requests cycle round the pool: after 1 and 2, the third request gets 1 again.
        assertEquals(listOf(pool.resource, pool.resource, pool.resource), listOf(1, 2, 1))
    }

    @Test
    fun locksKeepCountsExact() {
        var limited = 0
        var synced = 0
        val limiter = Limiter()
        val sync = Sync()
        // Both counters are plain vars incremented by 200 concurrent items, so only the exclusion
        // from `limiter` and `sync` keeps each count at exactly 200.
        200.parallel {
            limiter { limited++ }
            sync { synced++ }
        }
        assertEquals(limited to synced, 200 to 200)
        // While the lock is held, the timed call waits 20 ms and then returns the fallback's
        // "busy" instead of running the body.
        limiter.lock()
        assertEquals(limiter(20.ms, { "busy" }) { "free" }, "busy")
        limiter.unLock()
        assertEquals(limiter(20.ms) { "free" }, "free")
        assertEquals(sync.read { synced }, 200)

        // The factory runs per thread, and the test expects four distinct values, one from each of
        // four threads, after four items.
        val storage = MultiStorage { Thread.currentThread().threadId() }
        4.parallel { storage.value }
        assertEquals(storage.values.toSet().size, 4)
    }

    @Test
    fun waitsForConditions() {
        CheckError("never").mustTrowHere { waitFor(300.ms, "never") { false } }
        val calls = AtomicInteger()
        // `waitFor` keeps polling the predicate until it is true, so it returns on the third call.
        waitFor(5000.ms, "late") { calls.incrementAndGet() == 3 }
        assertEquals(calls.get(), 3)

        val sleepy = Sleepy()
        val woken = AtomicInteger()
        val thread = Thread.startVirtualThread { sleepy.waitFor(); woken.incrementAndGet() }
        // Waits until the virtual thread is in its timed sleep, or has already finished, before
        // `wakeUp` is sent.
        waitFor(5000.ms, "not asleep") { thread.state == Thread.State.TIMED_WAITING || woken.get() == 1 }
        sleepy.wakeUp()
        thread.join(5000)
        assertTrue(woken.get() == 1)
    }
}
