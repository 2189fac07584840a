package k

import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * What the code prints to System.out while it runs.
 */
fun captured(code: () -> Unit): String {
    val out = System.out
    val buffer = ByteArrayOutputStream()
    System.setOut(PrintStream(buffer, true))
    try {
        code()
    } finally {
        // Restored even when the code throws, so later output is not swallowed.
        System.setOut(out)
    }
    return buffer.toString()
}
