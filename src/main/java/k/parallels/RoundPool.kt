package k.parallels

class RoundPool<T>(override val count: Int, private val creator: () -> T) : Pool<T> {
    private val items = mutableListOf<T>()
    /**
     * Starts at count so the first read wraps to index 0.
     */
    private var i = count

    /**
     * Cycles indexes 0 until count, creating items on first visit; with count 3, reads return
     * items 0, 1, 2, 0.
     */
    override val resource: T
        get() = synchronized(this) {
            i++
            if (i >= count) i = 0
            if (i >= items.size) items.add(creator())
            return items[i]
        }

    override fun forEachResource(code: (T) -> Unit) {
        items.forEach(code)
    }
}
