/*
 * Checks the JSON mapping of Kotlin classes through `serialize` and `deSerialize`, covering
 * collections, enums, dates, UUIDs, durations and nested objects in the `Order` fixture. It also
 * checks how the `Name`, `Optional`, `Hide` and `Format` annotations behave, that value types are
 * kept, the error text for missing or invalid values, and the tolerant `JsonNode` parser with its
 * writer.
 */
package k.serializing

import java.util.Date
import java.util.UUID
import k.common.Duration
import k.common.sec
import k.serializing.json.JsonArray
import k.serializing.json.JsonNode
import k.serializing.json.JsonObject
import k.serializing.json.JsonProperty
import k.tests.mustTrowHere
import org.testng.Assert.assertEquals
import org.testng.Assert.assertFalse
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

enum class Color { Red, Green }

class Part(val id: String, val weight: Int)

/**
 * `Name` writes and reads `note` under the key note_text, and `Optional` supplies 5 when the
 * retries key is missing.
 */
class Order(
    val name: String,
    val count: Int,
    val tags: List<String>,
    val props: Map<String, String>,
    val color: Color,
    val date: Date,
    val id: UUID,
    val timeout: Duration,
    val parts: List<Part>,
    @Name("note_text") val note: String,
    @Optional("5") val retries: Int,
) {
    @Hide
    val cached = "not written"
}

class Paint(val at: Color)

class Stamp(@Format("ISO8601-OFFSET") val at: Date)

class Bits(val small: Byte, val tree: Map<String, Any>)

class JsonTest {
    private val order = Order(
        "box A", 3, listOf("a", "b"), mapOf("k" to "v"), Color.Green, Date(1700000000000), UUID.randomUUID(),
        90.sec, listOf(Part("p1", 2), Part("p2", 4)), "n", 7
    )

    @Test
    fun objectGoesToJsonAndBack() {
        val json = order.serialize()
        assertTrue(json.contains("\"note_text\":\"n\""), json)
        assertFalse(json.contains("cached"), json)

        val back = json.deSerialize<Order>()
        assertEquals(back.name, order.name)
        assertEquals(back.count, 3)
        assertEquals(back.tags, listOf("a", "b"))
        assertEquals(back.props, mapOf("k" to "v"))
        assertEquals(back.color, Color.Green)
        assertEquals(back.date, order.date)
        assertEquals(back.id, order.id)
        assertEquals(back.timeout, 90.sec)
        assertEquals(back.parts.map { it.id to it.weight }, listOf("p1" to 2, "p2" to 4))
        assertEquals(back.note, "n")
        assertEquals(back.retries, 7)
        // Reading from an InputStream gives the same result as reading from the string.
        assertEquals(json.byteInputStream().deSerialize<Order>().name, order.name)
    }

    @Test
    fun appliesAnnotationsWhenReading() {
        // Removing the retries pair leaves the key missing, so the `Optional` default of 5 applies
        // instead of 7.
        val text = order.serialize().replace(",\"retries\":7", "")
        assertEquals(text.deSerialize<Order>().retries, 5)
        // The offset format parses 2024-01-02T03:04:05+00:00, which is 1704067200 s for the start
        // of 2024, plus 86400 for one day, plus 11045 for 3:04:05, giving 1704164645000 ms.
        assertEquals("{\"at\":\"2024-01-02T03:04:05+00:00\"}".deSerialize<Stamp>().at.time, 1704164645000)
        assertEquals("[1,2,3]".deSerialize<List<Int>>(), listOf(1, 2, 3))
        assertEquals(listOf(Part("x", 1)).serialize(), "[{\"id\":\"x\",\"weight\":1}]")
    }

    @Test
    fun keepsValueTypes() {
        // The declared Byte type turns the JSON number 7 into a byte.
        assertEquals("{\"small\":7,\"tree\":{}}".deSerialize<Bits>().small, 7.toByte())
        val bits = Bits(1, mapOf("a" to listOf(1, 2), "b" to mapOf("c" to 3)))
        // Untyped map values still come out as JSON types: the list becomes an array and the
        // nested map becomes an object.
        assertEquals(bits.serialize(), "{\"small\":1,\"tree\":{\"a\":[1,2],\"b\":{\"c\":3}}}")
        assertEquals(Part("1,5", 1).serialize(), "{\"id\":\"1,5\",\"weight\":1}")
    }

    @Test
    fun failsOnMissingOrWrongValues() {
        // The expected messages are regexes, and (?s) lets .* match across the line breaks between
        // the wrapper text and the cause.
        Exception("(?s)Failed to deserialize.*\"weight\" not found").mustTrowHere { "{\"id\":\"x\"}".deSerialize<Part>() }
        Exception("(?s)Failed to deserialize.*Blue is not part of.*").mustTrowHere {
            "{\"at\":\"Blue\"}".deSerialize<Paint>()
        }
    }

    /**
     * The test fails if parsing takes longer than 10 seconds.
     */
    @Test(timeOut = 10000)
    fun parsesLooseJsonAndWritesItBack() {
        // The parser accepts unquoted keys, single quotes and trailing commas.
        val root = JsonNode.parse("{ name: 'x', \"list\": [1, 2,], inner: {a: \"b\"}, }") as JsonObject
        assertEquals((root["list"] as JsonArray).items.map { it.name }, listOf("1", "2"))
        assertEquals((root["inner"] as JsonObject)["a"].let { (it as JsonProperty).value }, "b")
        // Writing the parsed tree and parsing that text again gives the same output.
        val again = JsonNode.parse(root.toJson()) as JsonObject
        assertEquals(again.toJson(), root.toJson())
        assertTrue(root.toJson().startsWith("{"), root.toJson())
        // Input that is not JSON still parses, into an object with one item.
        assertEquals(JsonNode.parse("not json").let { (it as JsonObject).items.size }, 1)
        // Inside an array, a colon splits the text into separate items.
        assertEquals((JsonNode.parse("[a:b]") as JsonArray).items.map { it.name }, listOf("a", "b"))
    }
}
