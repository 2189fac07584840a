/*
 * Checks stage wrappers, retry helpers, error muting, value checks and transactions. A failing
 * stage rethrows as an Error whose text is built from the stage name. tryProc retries until a
 * deadline, and the mustBe and orThrow helpers throw typed errors.
 */
package k.common

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import k.captured
import k.tests.mustTrowHere
import org.slf4j.helpers.NOPLogger
import org.testng.Assert.assertEquals
import org.testng.Assert.assertFalse
import org.testng.Assert.assertNull
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class StagesTest {
    @Test
    fun stagesReturnOrWrapFailures() {
        val out = captured {
            assertEquals(stage("Load data") { 5 }, 5)
            // The failure text turns Load data into Failed to load data., followed by the cause's
            // message.
            Error("(?s)\\s*Failed to load data\\.\\s+boom\\s*").mustTrowHere { stage("Load data") { throw Exception("boom") } }
            // errorText replaces the generated text, and logError prints it.
            Error("(?s)\\s*custom\\s*").mustTrowHere { stage("Load", logError = true, errorText = "custom") { throw Exception("boom") } }
        }
        assertTrue(out.contains("custom"), out)

        val errors = CopyOnWriteArrayList<String>()
        assertEquals(stage("Save", NOPLogger.NOP_LOGGER, errors) { "ok" }, "ok")
        Error("(?s)\\s*Failed to save\\.\\s+disk full\\s*").mustTrowHere { stage("Save", NOPLogger.NOP_LOGGER, errors) { error("disk full") } }
        var ran = false
        // An empty message is rejected before the block runs, so ran stays false.
        Error("(?s).*Empty stage message.*").mustTrowHere { stage("", NOPLogger.NOP_LOGGER, errors) { ran = true } }
        assertFalse(ran)
        // The disk-full failure and the empty-message failure each add an entry; the successful
        // Save adds none.
        assertEquals(errors.size, 2)
    }

    @Test
    fun retriesAndMutes() {
        var attempts = 0
        // tryProc reruns the block every 10 ms until it succeeds or 10 s pass, and returns the
        // first successful result, which comes on the third attempt.
        assertEquals(tryProc(10.sec, 10.ms) { if (++attempts < 3) throw Exception("not yet") else attempts }, 3)
        // When time runs out, the block's exception is rethrown.
        Exception("always").mustTrowHere { tryProc(100.ms, 10.ms) { throw Exception("always") } }
        // softTryProc reports success as a Boolean instead of throwing.
        assertTrue(softTryProc(10.sec, 10.ms) { if (++attempts < 5) throw Exception() })
        assertFalse(softTryProc(100.ms, 10.ms) { throw Exception() })

        assertNull(mute { throw Exception() })
        assertEquals(mute({ it.message }) { throw Exception("m") }, "m")
        // mute lets UninitializedPropertyAccessException pass through.
        UninitializedPropertyAccessException("late").mustTrowHere { mute { throw UninitializedPropertyAccessException("late") } }
        // softCatch gives the trimmed message of a failure and an empty string on success.
        assertEquals(softCatch { throw Exception(" text ") } + softCatch { }, "text")
        assertEquals(collectErrors({}, { throw Exception("a") }, { throw Exception("b") }), listOf("a", "b"))
        // replaceError throws an exception whose message starts with the context and has the inner
        // message on a later line.
        Exception("(?s)context\n.*inner").mustTrowHere { replaceError("context") { throw Exception("inner") } }
        val out = captured { Exception("bad").mustTrowHere { showBadItem("item 7") { throw Exception("bad") } } }
        assertTrue(out.contains("item 7"), out)
    }

    @Test
    fun measuresPerformance() {
        val out = captured {
            assertTrue(perfCheck("took ") { 5.ms.sleep() } >= 5.ms)
            assertTrue(perfTest(1.h) { } < 1.h)
            // Duration(1) is a single unit, so a 1 ms sleep breaks the limit and perfTest throws
            // CheckError.
            CheckError("Time limit.*exceeded.*").mustTrowHere { perfTest(Duration(1), showResults = false) { 1.ms.sleep() } }
        }
        assertTrue(out.contains("took ") && out.contains("Performance test"), out)
    }

    @Test
    fun checksValues() {
        assertEquals("x" mustBeFound "name", "x")
        NotFoundError("\"name\" not found").mustTrowHere { (null as String?) mustBeFound "name" }
        NotFoundError("\"flag\" not found").mustTrowHere { false.mustBeFound("flag") }
        NotFoundError("no file").mustTrowHere { File("/none").mustBeFound("no file") }
        NotSpecifiedError("port").mustTrowHere { " ".mustBeSpecified("port") }
        NotSpecifiedError("list").mustTrowHere { listOf<Int>().mustBeSpecified("list") }
        CheckError("empty").mustTrowHere { (null as Int?).orThrow("empty") }
        CheckError("false").mustTrowHere { false.orThrow("false") }
        CheckError("left \\[a, b\\]").mustTrowHere { listOf("a", "b").mustBeEmpty("left") }
        // mustBeEmpty returns true when nothing is left.
        assertTrue(mapOf<String, Int>().mustBeEmpty("none"))
    }

    @Test
    fun transactionRollsBack() {
        val steps = mutableListOf<String>()
        val store = object : Transactional {
            override fun startTransaction() { steps += "start" }
            override fun commit() { steps += "commit" }
            override fun rollback() { steps += "rollback" }
        }
        store.transaction { steps += "work" }
        Exception("fail").mustTrowHere { store.transaction { throw Exception("fail") } }
        // A failing block rolls back without a commit, and its exception still reaches the caller.
        assertEquals(steps, listOf("start", "work", "commit", "start", "rollback"))
    }
}
