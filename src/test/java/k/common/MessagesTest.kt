/*
 * Checks console messages: which types print at the test's logging level, how ANSI color codes are
 * built, and that Messages restores its indent after a block throws.
 */
package k.common

import k.captured
import org.testng.Assert.assertEquals
import org.testng.annotations.Test

class MessagesTest {
    @Test
    fun printsByLoggingLevel() {
        val out = captured {
            msg("text")
            msg("error", MsgType.Error)
            // msg returns 5 for a debug message even though nothing is printed.
            assertEquals(msg("debug", MsgType.Debug), 5)
            debug { print("debug block") }
            assertEquals("warn".print, "warn")
        }
        assertEquals(
            out,
            "text".conFormat() + resetConFormat + "error".conFormat(AnsiColor.Red) + resetConFormat +
                "warn\n".conFormat(AnsiColor.Orange) + resetConFormat
        )
    }

    @Test
    fun formatsColors() {
        assertEquals("x".conFormat(AnsiColor.Red, AnsiColor.Blue), "\u001b[31;44mx")
        assertEquals(AnsiColor.Pink("x"), "\u001b[91mx")
        assertEquals("x".conFormat(AnsiColor.Undefined, AnsiColor.White), "\u001b[107mx")
        // or keeps the left color unless it is Undefined.
        assertEquals(AnsiColor.Undefined or AnsiColor.Red, AnsiColor.Red)
        assertEquals(AnsiColor.Blue or AnsiColor.Red, AnsiColor.Blue)
    }

    @Test
    fun messagesRestoreLevelAfterThrow() {
        val out = captured {
            Messages {
                level { assertEquals(offsetStr, "    ") }
                runCatching { level<Unit> { throw Exception("inner") } }
                // The indent is empty again after the throwing level block.
                assertEquals(offsetStr, "")
                assertEquals(msg("shown"), 5)
                // Info messages stay hidden inside this Messages block.
                msg("hidden", MsgType.Info)
            }
        }
        assertEquals(out, "shown".conFormat() + resetConFormat)
    }
}
