/*
 * Checks number, string, collection and reflection helpers by example: size and amount formatting,
 * arithmetic shortcuts, string extraction and padding, null-tolerant list and map helpers, unique
 * names, pools, and creating objects from argument arrays.
 */
package k.common

import java.io.File
import k.tests.mustTrowHere
import org.testng.Assert.assertEquals
import org.testng.Assert.assertFalse
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class Sample(val a: String, val b: Int)

class NumbersStringsTest {
    @Test
    fun sizesAndAmounts() {
        assertEquals(1536.sizeStr, "1.5 KB")
        assertEquals((3 * GB).sizeStr, "3 GB")
        assertEquals(0.sizeStr, "0 b")
        assertEquals(1500.amount, "1.5 K")
        assertEquals(25000L.amount, "25 K")
        assertEquals(999.amount, "999")
    }

    @Test
    fun numbers() {
        assertTrue((-3).odd)
        assertFalse(4.odd)
        assertTrue((-4).even)
        // percentIn returns 0.0 instead of dividing by zero.
        assertEquals(1.percentIn(3), 100.0 / 3)
        assertEquals(1.percentIn(0), 0.0)
        assertEquals(50 percentOf 8, 4)
        assertEquals(10L splitBy 4L, 3L)
        assertEquals(15.fixRange(0, 10), 10)
        // partOf gives a whole-number percent, so 1 of 3 is 33.
        assertEquals(1L partOf 3L, 33)
        // bytes lists the lowest byte first, so 0x01020304 gives 4, 3, 2, 1.
        assertEquals(0x01020304.bytes.toList(), listOf<Byte>(4, 3, 2, 1))
        assertEquals((-1L).default(7L), 7L)
        assertEquals(3.map { it * 2 }, listOf(0, 2, 4))
    }

    @Test
    fun strings() {
        assertEquals("hELLO".title, "Hello")
        assertEquals("ab".asCol(5), "  ab ")
        assertEquals("ab".asCol(5, true), "ab   ")
        // asCol pads by visible width and ignores color codes, so red ab gets two spaces for width
        // 4.
        assertEquals(AnsiColor.Red("ab").asCol(4, true), AnsiColor.Red("ab") + "  ")
        assertEquals(" a, b\nc ,".list, listOf("a", "b", "c"))
        assertEquals("id=42;" extract "id=(\\d+)", "42")
        assertEquals("hi ü".base64.deBase64, "hi ü")
        assertEquals("a-b-A" - "a", "-b-")
        assertEquals("x = 1.5%".dbl, 1.5)
        assertEquals("abc".sub(-1, 2), "ab")
        assertEquals("file".suffix(".txt").prefix("/"), "/file.txt")
        // and with a null right side and merge with a null left side both give empty strings here,
        // so only x remains.
        assertEquals(("" default "x") + ("a" and null) + (null merge "b"), "x")
        assertTrue("Abc" same "aBC")
        assertTrue("a b" hasOneOf " ,")
        assertEquals("a.b".maskRegExp, "a\\.b")
        assertEquals("k".quoted + "\"k\"".quoted, "\"k\"\"k\"")
        // str of a list quotes each item, and null.str adds nothing.
        assertEquals(listOf(1, 2).str + null.str + 1.5.str, "[\"1\",\"2\"]1.5")
        assertEquals(Exception("boom").str, "boom")
    }

    @Test
    fun collectionsAndClasses() {
        val names: List<String>? = listOf("A", "b")
        val files: List<File>? = listOf(File("a.txt"))
        // contains on a nullable list of names matches a differently cased name.
        assertTrue(names.contains("a") && files.contains(File("atxt")))
        assertEquals(listOf("a").ensure("A"), listOf("a"))
        assertEquals(listOf(1) + (null as Int?), listOf(1))
        assertEquals(listOf(1, 2).contains { it: Int -> it > 1 }, true)
        assertEquals(mapOf("a" to 1, "b" to 2) diff mapOf("a" to 1), mapOf("b" to 2))
        assertEquals(mutableMapOf<String, Int>().apply { ensure("a") { 1 }; ensure("a") { 2 } }, mapOf("a" to 1))
        assertEquals(mapOf("a" to 1).ensure("a" to 2), mapOf("a" to 1))
        assertEquals(ID.length, 32)

        val unique = Names()
        // Repeated names get #2 and #3 suffixes.
        assertEquals(listOf(unique["a"], unique["a"], unique["a"]), listOf("a", "a#2", "a#3"))
        var created = 0
        val pool = NamedPool { ++created }
        // NamedPool builds once per name, so x gives its first value, 1, again.
        assertEquals(listOf(pool["x"], pool["y"], pool["x"]), listOf(1, 2, 1))

        // Invoking the Class with arguments finds a matching constructor; a wrong argument count
        // fails with CheckError.
        val sample = Sample::class.java("v", 2)
        assertEquals(sample.a + sample.b, "v2")
        assertEquals(Sample::class.java.create(arrayOf("w", 3)).b, 3)
        assertEquals(sample.className, "Sample")
        CheckError(".*Invalid parameters list").mustTrowHere { Sample::class.java("only one") }
    }
}
