/*
 * A source of shared resources that count workers can draw from.
 */
package k.parallels

interface Pool<T> {
    val count: Int
    val resource: T
    fun forEachResource(code: (T) -> Unit)
}
