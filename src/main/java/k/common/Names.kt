/*
 * Returns a unique name for each request. The first request for a default gets it unchanged, and
 * later ones add the divider and a counter, e.g. a, a#2, a#3.
 */
package k.common

class Names(val divider: String = "#") {

    private val names = HashMap<String, Byte>()

    operator fun get(default: String): String {
        var newName = default
        var num = 1
        synchronized(names) {
            while (names.containsKey(newName)) {
                num++
                newName = default + divider + num
            }
            names.putIfAbsent(newName, 0)
        }
        return newName
    }
}
