/*
 * Blocks a thread by polling every 10 ms until another thread calls wakeUp.
 */
package k.parallels

import java.util.concurrent.atomic.AtomicBoolean

class Sleepy {
    private val sleep = AtomicBoolean(false)

    @Throws(InterruptedException::class)
    fun waitFor() {
        // This overrides any wakeUp made before waitFor.
        sleep.compareAndSet(false, true)
        while (sleep.get()){
            Thread.sleep(10)
        }
    }

    fun wakeUp() {
        sleep.set(false)
    }
}
