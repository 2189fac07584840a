/*
 * Checks Duration parsing, printing and arithmetic, the Date helpers, and Timer's timeout checks.
 */
package k.common

import java.util.Date
import k.tests.mustTrowHere
import org.testng.Assert.assertEquals
import org.testng.Assert.assertFalse
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class DurationTest {
    @Test
    fun parsesAndPrints() {
        assertEquals(Duration("1h 30m").value, 90 * minute)
        assertEquals("90s".duration, 90.sec)
        // A comma is accepted as the decimal separator, so 1,5 h equals 90 minutes.
        assertEquals(Duration("1.5 h"), 90.min)
        assertEquals(Duration("1,5 h"), 90.min)
        assertEquals(parseDuration("250ms"), 250 * milliSecond)
        assertEquals(parseDuration("1 mon 2 weeks 3days"), month + 2 * week + 3 * day)
        // A trailing number with no unit is added as raw units of the duration's value.
        assertEquals(parseDuration("2m 5"), 2 * minute + 5)
        assertEquals(90.min.str, "1.5 h")
        assertEquals(Duration(90.min.str), 90.min)
        // str rounds to the largest fitting unit, so 25 h plus one unit prints as 1 d, while
        // string lists every nonzero unit.
        assertEquals(Duration(25 * hour + 1).str, "1 d")
        assertEquals((90.min + 1.ms).string, "1 h 30 m 1 ms")
        assertEquals(0L.durationStr(true), "0")
        Exception("(?s)Invalid duration string.*").mustTrowHere { Duration("soon") }
    }

    @Test
    fun countsAndCompares() {
        assertTrue(1.sec < 2.sec)
        // Durations compare with raw longs, and with strings that are parsed as durations.
        assertTrue(2.sec > 1500000000L)
        assertTrue(1.min > "59s")
        assertEquals(1.sec + 500.ms, 1500.ms)
        assertEquals(3.sec - 1.sec, 2.sec)
        assertEquals(3.sec / 3, 1.sec)
        assertEquals(2.sec * 1.5, 3.sec)
        assertEquals(90.min / 1.h, 1.5)
        assertEquals(1.sec.max(2.sec), 2.sec)
        assertEquals(Duration(Date(3000), Date(1000)), 2.sec)
        assertEquals(1.sec + Date(0), Date(1000))
        assertEquals(Date(5000).minus(2.sec), Date(3000))
        assertEquals(Date(5000) - Date(3000), 2000L)
        assertEquals(2.w.days, 14L)
        assertEquals(1.5.h.min, 90L)
        assertTrue(Duration { 5.ms.sleep() } >= 5.ms)
        assertTrue(Date(0).asDateTimeStr.matches(Regex("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun timerChecksTimeOut() {
        val timer = Timer()
        assertTrue(timer.checkTimeOut(1.h))
        20.ms.sleep()
        // Past its limit, checkTimeOut with a message throws CheckError, and with a block it calls
        // the block instead; within the limit it returns true.
        CheckError("late").mustTrowHere { timer.checkTimeOut(1.ms, "late") }
        var fired = 0
        timer.checkTimeOut(1.ms) { fired++ }
        timer.checkTimeOut(1.h) { fired++ }
        assertEquals(fired, 1)
        assertFalse(timer.stop().duration > 1.h)
    }
}
