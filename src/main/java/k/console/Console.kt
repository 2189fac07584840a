/*
 * Ends the console line, or returns to its start so the next print overwrites it.
 */
package k.console

object Console {
    fun newLine() = println("")
    fun resetLine() = print("\r")
}
