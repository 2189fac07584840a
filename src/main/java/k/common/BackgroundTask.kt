/*
 * Runs a block again and again on a virtual thread, once per period, or sooner when activate bumps
 * a generation counter. A burst of activations is debounced so that one pass covers it.
 */
package k.common

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import k.parallels.Sleepy

class BackgroundTask(desc: String, parentLog: LogItem, period: Duration, debounce: Duration, code: (LogItem) -> Unit) {
    val log = parentLog.post("Root of $desc")
    private val generation = AtomicInteger(0)
    private val active = AtomicBoolean(true)
    private val sleep = Sleepy()
    private val thread = Thread.startVirtualThread {
        while (active.get()) {
            // The generation before the pass. A later activate changes it and ends the wait early.
            val passGeneration = generation.get()
            log.rootStage(desc) {
                code(this)
            }
            mute {
                sleep.wakeUp()
                val t = Timer()
                do {
                    deBounce(debounce)
                } while (active.get() && passGeneration == generation.get() && t.time < period)
            }
        }
    }

    private fun deBounce(period: Duration) {
        do {
            val actualGeneration = generation.get()
            // Sleeps one debounce step at a time until a step passes with no new activation, or
            // until the task stops.
            period.sleep()
        } while (active.get() && actualGeneration != generation.get())
    }

    fun activate(wait: Boolean = false) {
        generation.incrementAndGet()
        if (wait) waitFor()
    }

    fun waitFor() = sleep.waitFor()

    fun stop() {
        active.set(false)
        thread.interrupt()
        // Blocks until the loop sees that active is false and exits.
        thread.join()
    }
}
