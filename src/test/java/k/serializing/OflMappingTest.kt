/*
 * Round-trips a `Setup` through OFL text: `+=` stores the object as dotted paths, `fmt` renders it
 * as text, `OFL(text)` parses that text back, and `deSerialize` rebuilds the object. It also
 * checks the formatted output and the count returned by `msg`.
 */
package k.serializing

import k.common.Duration
import k.common.min
import k.extensions.fmt
import k.extensions.msg
import k.ofl.OFL
import org.testng.Assert.assertEquals
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class Server(val host: String, val port: Int)

class Setup(
    val title: String,
    val servers: List<Server>,
    val names: List<String>,
    val main: Server,
    val color: Color,
    val wait: Duration,
    @Optional("") val extra: List<String>,
)

class OflMappingTest {
    private val setup = Setup(
        "demo", listOf(Server("a", 1), Server("b", 2)), listOf("x", "y"), Server("m", 9), Color.Red, 90.min, listOf()
    )

    @Test
    fun objectGoesToOflAndBack() {
        val ofl = OFL()
        ofl += setup
        // List elements are keyed by their host, so the first server's port is found at
        // servers.a.port.
        assertEquals(ofl.get("servers.a.port"), "1")
        val back = OFL(ofl.fmt).deSerialize<Setup>()
        assertEquals(back.title, "demo")
        assertEquals(back.servers.map { it.host to it.port }, listOf("a" to 1, "b" to 2))
        assertEquals(back.names, listOf("x", "y"))
        assertEquals(back.main.port, 9)
        assertEquals(back.color, Color.Red)
        assertEquals(back.wait, 90.min)
        // The empty `Optional` list still round-trips as an empty list.
        assertEquals(back.extra, listOf<String>())
    }

    @Test
    fun formatsAndPrintsObject() {
        val text = setup.fmt
        // A 90-minute duration is formatted as 1.5 h.
        assertTrue(text.contains("wait") && text.contains("1.5 h"), text)
        assertEquals(OFL(text).get("main.host"), "m")
        // `msg` returns one more than the length of the object's `fmt` text.
        assertEquals(msg(Server("h", 1)), Server("h", 1).fmt.length + 1)
    }
}
