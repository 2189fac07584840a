package k.parallels

/**
 * Keeps one lazily created value per thread; initializer runs once per thread on first read.
 */
class MultiStorage<T>(private val initializer: () -> T) {
    private val threadValues = mutableMapOf<Thread, T>()

    val value: T
        get() = synchronized(this) {
            threadValues.getOrPut(Thread.currentThread()) { initializer() }
        }

    /**
     * Copies the map under the lock used by value.
     */
    val values: List<T>
        get() = synchronized(this) { threadValues.values.toList() }
}
