/*
 * Runs real shell commands through cmdLine and ProcessRunner, checking output, working folder,
 * failure messages, timeouts and quote-aware parameter splitting.
 */
package k.common

import java.io.File
import k.tests.mustTrowHere
import org.testng.Assert.assertEquals
import org.testng.Assert.assertFalse
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class ProcessTest {
    @Test
    fun runsCommandLines() {
        // many runs, as the timeout watcher of a finished command once closed its output before it was read
        repeat(100) { assertEquals(cmdLine("echo 'a b'"), "a b") }
        assertEquals(cmdLine("pwd", File("/")), "/")
        IllegalStateException("(?s)Failed to execute command line: ls /none.*No such file.*").mustTrowHere { cmdLine("ls /none") }
        // silent = true returns the error output instead of throwing.
        assertTrue(cmdLine("ls /none", silent = true).contains("No such file"))
    }

    @Test
    fun endsCommandPastItsTimeout() {
        val timer = Timer()
        IllegalStateException("(?s)Failed to execute command line: sleep 30.*").mustTrowHere { cmdLine("sleep 30", timeout = 200.ms) }
        // The 200 ms timeout ends the 30 s sleep well before 20 s.
        assertTrue(timer.time < 20.sec)
    }

    @Test
    fun runsProcess() {
        val runner = ProcessRunner("sh -c 'echo \$GREETING; exit 3'", mapOf("GREETING" to "hi"))
        // wait returns false for exit code 3, and output holds the variable echoed from the given
        // environment.
        assertFalse(runner.wait())
        assertFalse(runner.running)
        assertEquals(runner.exitCode, 3)
        assertEquals(runner.output, "hi\n")
        assertTrue(ProcessRunner("true").wait())
    }

    @Test
    fun splitsParameters() {
        assertEquals("a \"b c\" d".cmdParams, listOf("a", "b c", "d"))
        // Quotes group words and are removed, and the empty "" is dropped.
        assertEquals("  'x \"y\"'   \"\" z".cmdParams, listOf("x \"y\"", "z"))
    }
}
