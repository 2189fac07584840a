/*
 * Caches one item per name, built by the initializer on the first get. Creation runs under the
 * map's lock, so concurrent gets share one instance per name.
 */
package k.common

class NamedPool<T>(val initializer: () -> T) {
    private val items = HashMap<String, T>()
    operator fun get(name: String) = synchronized(items) {
        if (!items.containsKey(name)) items[name] = initializer()
        items[name]!!
    }

    /**
     * Iterates a copy taken under the lock.
     */
    fun forEach(code: (String, T) -> Unit) {
        synchronized(items) { items.toMap() }.forEach { (key, item) ->
            code(key, item)
        }
    }
}
