/*
 * Exercises the OFL configuration format: parsing text with objects, arrays, calls and comments,
 * reading by dotted path or recursive search, changing and merging documents, expanding $
 * variables, and writing JSON, INI and YAML. It also checks the errors raised for broken text.
 */
package k.ofl

import k.tests.mustTrowHere
import org.testng.Assert.assertEquals
import org.testng.Assert.assertFalse
import org.testng.Assert.assertNull
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class OflTest {
    /**
     * Holds a comment, a quoted string, a one-line object, an array, a call with a variable in
     * single quotes, and a boolean.
     */
    private val text = """
        # settings of the server
        name = "My app"
        server { host = localhost port = 8080 }
        hosts [alpha beta]
        check(url = 'http://${'$'}{server.host}')
        debug = false
    """

    @Test
    fun parsesReadsAndWritesBack() {
        val ofl = OFL(text)
        assertEquals(ofl["name"], "My app")
        assertEquals(ofl.get("server.port"), "8080")
        assertEquals(ofl("hosts").values.toList(), listOf("alpha", "beta"))
        // A raw read keeps the variable text; eval expands it against the document.
        assertEquals((ofl("check") as OflCall)["url"], "http://\${server.host}")
        assertEquals(ofl.eval(ofl.forceObj("check")["url"]), "http://localhost")

        // fmt writes OFL text that parses back to the same values.
        val again = OFL(ofl.fmt)
        assertEquals(again["name"], "My app")
        assertEquals(again.get("server.host"), "localhost")
        assertEquals(again("hosts").values.toList(), listOf("alpha", "beta"))

        // In JSON the number 8080 stays unquoted while localhost is quoted.
        assertTrue(ofl.json.contains("\"server\":{\n\"host\":\"localhost\",\n\"port\":8080}"), ofl.json)
        assertTrue(ofl.ini.contains("[server]\nhost = localhost\nport = 8080"), ofl.ini)
        assertTrue(ofl.yaml.contains("server:\n  host: localhost\n  port: 8080"), ofl.yaml)

        // # starts a comment even right after a value.
        assertEquals(OFL("a = 1# note\nb = 2").let { it["a"] + it["b"] }, "12")
        val quoted = OFL("p = 'say \"hi\"'").json
        assertTrue(quoted.contains("\"p\":\"say \\\"hi\\\"\""), quoted)
    }

    @Test
    fun readsByPathAndRecursion() {
        val ofl = OFL(text)
        val server = ofl.forceObj("server")
        // Up searches parent objects and Down searches nested ones; with no mode only the object's
        // own properties count, so port is not found at the top.
        assertEquals(server.find("name", OflObject.OflRecursive.Up)?.value, "My app")
        assertEquals(ofl.find("port", OflObject.OflRecursive.Down)?.value, "8080")
        assertNull(ofl.find("port"))
        assertNull(ofl.getOrNull("server.missing"))
        assertEquals(ofl.getOneOf("missing", "name"), "My app")
        assertEquals(ofl["missing", "x"], "x")
        // isFeatureOn is true for a present value other than false, and false for false or a
        // missing name.
        assertTrue(server.isFeatureOn("name"))
        assertFalse(server.isFeatureOn("debug"))
        assertFalse(server.isFeatureOn("missing"))
        k.common.NotFoundError("\"missing\" not found").mustTrowHere { ofl["missing"] }
        k.common.NotFoundError(".*not found").mustTrowHere { ofl.getOneOf("a", "b") }
    }

    @Test
    fun changes() {
        val ofl = OFL("a = 1")
        ofl["b.c"] = "2"
        ofl["d"] = 3
        // add overwrites the value of a with 10, while put refuses a duplicate name.
        ofl.add("a", "10")
        // setDefault sets only absent names: A matches the existing a, and E is read back as e.
        ofl.setDefault("A", "ignored")
        ofl.setDefault("E", 5)
        ofl.forceArr("list").add("x")
        ofl.forceArr("list") += "y"
        assertEquals(ofl.get("b.c"), "2")
        assertEquals(ofl["d"], "3")
        assertEquals(ofl["a"], "10")
        assertEquals(ofl["e"], "5")
        assertEquals(ofl("list").values.toList(), listOf("x", "y"))
        assertTrue(ofl.json.contains("\"list\":[\n\"x\",\n\"y\"]"), ofl.json)
        assertTrue(ofl.yaml.contains("list:\n  - x\n  - y"), ofl.yaml)

        // Setting b to a plain value replaces the object, and forceObj makes it an object again.
        ofl["b"] = "plain"
        assertEquals(ofl["b"], "plain")
        ofl.forceObj("b")["c"] = "again"
        assertEquals(ofl.get("b.c"), "again")
        ofl.remove(ofl.find("a"))
        assertNull(ofl.find("a"))

        // + merges the two documents, and the right side wins for y.
        val sum = OFL("x = 1 y = 2") + OFL("y = 3")
        assertEquals(sum["x"] + sum["y"], "13")
        sum += OFL("z = 4")
        sum += mapOf("w" to "5")
        assertEquals(sum["z"] + sum["w"], "45")
        val nested = OFL("{ a = 1 }")
        nested.forceObj("b")
        nested.forceArr("c")
        assertEquals(nested.count, 3)
        OFLError(".*Duplicate property").mustTrowHere { sum.put(OflProperty("x", "2")) }
    }

    @Test
    fun evaluatesVariables() {
        val ofl = OFL("host = h port = 80 url = '${'$'}host:${'$'}{port}'")
        assertEquals(ofl.eval(ofl["url"]), "h:80")
        // A backslash escapes the dollar, so the text stays literal.
        assertEquals(ofl.eval("\\${'$'}host"), "${'$'}host")
        // A second OFL passed to eval supplies variables that the first one lacks.
        assertEquals(ofl.eval("${'$'}user", OFL("user = u")), "u")
        k.common.NotFoundError(".*nope.*").mustTrowHere { ofl.eval("${'$'}nope") }
        OFLError("Unterminated variable").mustTrowHere { ofl.eval("${'$'}{port") }
        OFLError("Variable without name").mustTrowHere { ofl.eval("5${'$'}") }
        ofl["price"] = "\\${'$'}x"
        // The escaped value stored in price comes out literally when price is expanded.
        assertEquals(ofl.eval("${'$'}price"), "${'$'}x")
    }

    @Test
    fun rejectsBrokenText() {
        OFLError(".*Object not closed").mustTrowHere { OFL("a { b = 1") }
        OFLError(".*'}' has no pair").mustTrowHere { OFL("a = 1 }") }
        OFLError(".*Unclosed string").mustTrowHere { OFL("a { 'b }") }
        OFLError(".*Array cannot contain named values").mustTrowHere { OFL("a [b = 1]") }
    }
}
