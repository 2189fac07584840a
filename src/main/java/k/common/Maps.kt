/*
 * Get-or-add helpers: the mutable one calls factory when the key is absent or null, and the
 * read-only one adds a missing pair.
 */
package k.common

inline fun <K, V> MutableMap<K, V>.ensure(key: K, factory: () -> V): V {
    val o = get(key)
    if (o != null) return o
    val o2 = factory()
    put(key, o2)
    return o2
}


inline fun <K, V> Map<K, V>?.ensure(value: Pair<K, V>): Map<K, V> =
    if (this == null) {
        mapOf(value)
    } else {
        if (keys.contains(value.first)) this
        else this + value
    }
