/*
 * Contract for objects that expose a human-readable description string.
 */
package k.common

interface Descriptive {
    val desc: String
}
