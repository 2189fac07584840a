/*
 * Hands out up to count lazily created resources in turn, under a lock.
 */
package k.parallels

class RoundPool<T>(override val count: Int, private val creator: () -> T) : Pool<T> {
    private val items = mutableListOf<T>()
    /**
     * Starting at count makes the first call wrap to 0, so with count 2 calls return items 0, 1,
     * 0, 1 and so on.
     */
    private var index = count

    override val resource: T
        get() = synchronized(this) {
            index++
            if (index >= count) index = 0
            if (index >= items.size) items.add(creator())
            return items[index]
        }

    override fun forEachResource(code: (T) -> Unit) {
        // Visits only the resources created so far.
        items.forEach(code)
    }
}
