/*
 * Checks Log. Stages nest their posts, and the status rises to the worst status among the items. A
 * failed stage returns its fallback, and after a fatal error later stages are skipped. It also
 * covers capacity, catch, merging logs and JSON output.
 */
package k.common

import k.captured
import k.serializing.json.JsonNode
import k.serializing.json.JsonObject
import k.serializing.json.JsonProperty
import org.testng.Assert.assertEquals
import org.testng.Assert.assertNull
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class LogTest {
    @Test
    fun stagesPostAndRaiseStatus() {
        val log = Log()
        val out = captured {
            assertEquals(log.rootStage("load") { post("read", LogStatus.Warning); 1 }, 1)
            assertEquals(log.status, LogStatus.Warning)
            // The exception is recorded under the given status; the stage with no status given
            // turns a failure into FatalError.
            assertEquals(log.stage("fail", { -1 }, LogStatus.Error) { throw Exception("bad \"x\"") }, -1)
            assertEquals(log.status, LogStatus.Error)
            assertNull(log.stage("fatal") { throw Exception("stop") })
            assertEquals(log.status, LogStatus.FatalError)
            // Once the status is FatalError, stage runs nothing and returns null, so skipped never
            // appears in the items.
            assertNull(log.stage("skipped") { post("never") })
        }
        assertTrue(out.contains("read") && out.contains("stop"), out)
        assertEquals(log.items.map { it.message }, listOf("load", "fail", "fatal"))
        assertEquals(log.items[1].items.single().status, LogStatus.Error)
        assertEquals(log.firstError?.message, "bad \"x\"")
        assertTrue(log.items[0].duration >= 0)
        assertTrue(log.toString().contains("[Warning]    read"), log.toString())

        val json = JsonNode.parse(log.json) as JsonObject
        val fail = (json["items"] as k.serializing.json.JsonContainer).items[1] as JsonObject
        val error = (fail["items"] as k.serializing.json.JsonContainer).items[0] as JsonObject
        // Quotes in messages are escaped in the JSON, so the parsed value keeps the backslashes.
        assertEquals((error["msg"] as JsonProperty).value, "bad \\\"x\\\"")
        assertEquals((error["status"] as JsonProperty).value, "Error")
    }

    @Test
    fun keepsCapacityAndCatches() {
        val log = Log().apply { capacity = 2 }
        captured {
            (1..3).forEach { log.post("m$it") }
            log.catch({ log.post("first") }, { throw Exception("second") }, { log.post("third") })
            assertEquals(log.catch({ throw Exception("e") }, 5), 5)
            val other = Log().apply { post("adopted", LogStatus.Success) }
            log += other
        }
        // Capacity 2 keeps only the newest two items: the caught e and the adopted log.
        assertEquals(log.items.map { it.message }, listOf("e", "adopted"))
        assertEquals(log.status, LogStatus.Error)
        // the failed children leave, so the recomputed status falls back
        captured { log.post("x"); log.post("y") }
        assertEquals(log.status, LogStatus.Error)
        // post does not recompute status; updateStatus does so from the remaining Info items and
        // returns the new value.
        assertEquals(log.updateStatus(), LogStatus.Info)
    }
}
