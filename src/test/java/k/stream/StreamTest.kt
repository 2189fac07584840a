/*
 * Checks `Stream` as a typed binary buffer and as an InputStream. Each typed setter writes at the
 * current position, `first()` moves back to the start, and the getters then read the values back
 * in the same order. It also checks mark and reset, `mirror`, equality by content, `copyFrom` with
 * a count, and how `size` and `position` affect each other.
 */
package k.stream

import java.io.ByteArrayOutputStream
import java.io.SequenceInputStream
import java.util.Date
import java.util.UUID
import k.common.CheckError
import k.tests.mustTrowHere
import org.testng.Assert.assertEquals
import org.testng.Assert.assertNotEquals
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class StreamTest {
    @Test
    fun writesAndReadsTypedValues() {
        val id = UUID.randomUUID()
        val stream = Stream()
        stream.int = 1
        stream.long = 2L
        stream.short = 3
        stream.byte = 4
        stream.bln = true
        stream.string = "héllo"
        stream.array = byteArrayOf(5, 6)
        stream.uuid = id
        stream.time = Date(7)
        stream.strings = listOf("a", "b")
        stream.longs = listOf(8L, 9L)
        stream.ints = listOf(10)
        stream.uuids = listOf(id)
        stream.stream = Stream().apply { int = 11; string = "inner" }.first()
        // Moves back to the start so the getters below read what was written, in the order it was
        // written.
        stream.first()
        assertEquals(listOf(stream.int, stream.long, stream.short, stream.byte, stream.bln), listOf(1, 2L, 3.toShort(), 4.toByte(), true))
        assertEquals(stream.string, "héllo")
        assertEquals(stream.array.toList(), listOf<Byte>(5, 6))
        assertEquals(listOf(stream.uuid, stream.time), listOf(id, Date(7)))
        assertEquals(listOf(stream.strings, stream.longs, stream.ints, stream.uuids), listOf(listOf("a", "b"), listOf(8L, 9L), listOf(10), listOf(id)))
        val inner = stream.stream
        assertEquals(inner.int to inner.string, 11 to "inner")
        assertTrue(stream.eof)
        // Reading past the end throws CheckError rather than returning a default.
        CheckError("Not enough data").mustTrowHere { stream.int }
        // The only data is the int 1000, and reading it as `strings` is expected to fail with "Not
        // enough data".
        CheckError("Not enough data").mustTrowHere { Stream().apply { int = 1000; first() }.strings }
    }

    @Test
    fun actsAsInputStream() {
        val stream = Stream("abcdef".byteInputStream())
        assertEquals(stream.size, 6L)
        assertEquals(stream.read(), 'a'.code)
        // After reading "bc", `reset` returns to the mark set just after 'a', so skipping one byte
        // leaves "cdef", which is 4 bytes.
        stream.mark(0)
        val buf = ByteArray(2)
        assertEquals(stream.read(buf, 0, 2), 2)
        assertEquals(String(buf), "bc")
        stream.reset()
        assertEquals(stream.skip(1), 1L)
        val out = ByteArrayOutputStream()
        assertEquals(stream.transferTo(out), 4L)
        assertEquals(out.toString(), "cdef")
        assertEquals(stream.read(), -1)
        assertEquals(stream.read(buf, 0, 2), -1)

        // `mirror` still gives all six bytes even though this stream is at its end.
        assertEquals(stream.mirror.first().readStrBuf(), "abcdef")
        assertEquals(String(stream.first().readAllBytes()), "abcdef")
        // Streams compare by content, so one changed letter makes them unequal.
        assertEquals(stream, Stream("abcdef".byteInputStream()))
        assertTrue(stream.equals(stream))
        assertNotEquals(stream, Stream("abcdeF".byteInputStream()))
        assertEquals(Stream().apply { copyFrom("xyz".byteInputStream(), 2) }.first().readStrBuf(), "xy")
        val pieces = SequenceInputStream("ab".byteInputStream(), "cd".byteInputStream())
        // `copyFrom` keeps reading until it has the requested count, even when the source is made
        // of two pieces.
        assertEquals(Stream().apply { copyFrom(pieces, 4) }.first().readStrBuf(), "abcd")
        assertEquals("abc".byteInputStream().text, "abc")

        stream.last()
        // With position at the end (6), shrinking size to 2 pulls position back to 2, and setting
        // position to 4 grows size to 4.
        stream.size = 2
        assertEquals(stream.position, 2L)
        stream.position = 4
        assertEquals(stream.size, 4L)
        stream.clear()
        assertTrue(stream.isEmpty)
    }
}
