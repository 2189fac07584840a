/*
 * Keeps a read/write cursor over a byte storage, in memory by default, and turns primitives,
 * strings, UUIDs, dates, lists and nested streams into big-endian fields. Each typed property
 * reads on get and writes on set at the cursor, then moves the cursor past those bytes, so fields
 * must be read back in the order they were written. Size and position keep each other in range:
 * moving the position past the end grows the size, and shrinking the size pulls the position back.
 * It also serves as an InputStream, whose reads use the same cursor.
 */
package k.stream

import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Date
import java.util.UUID

import k.common.CheckError
import k.common.accept
import k.common.bln
import k.common.byte
import k.common.choose
import k.common.className
import k.common.default
import k.common.int
import k.common.long
import k.common.map
import k.common.n
import k.common.sizeStr

/**
 * Several Stream objects can share one storage through mirror, each keeping its own position and
 * mark.
 */
open class Stream(private val storage: StreamStorage = MemoryStorage()) : InputStream() {
    var size: Long
        get() = storage.size
        set(value) {
            storage.size = value
            // Truncating below the cursor pulls it back, e.g. size 10 at position 8 cut to 5
            // leaves position 5.
            if (position > value) position = value
        }
    var position = 0L
        set(value) {
            // Going past the end grows the storage instead of failing, which is how writes extend
            // the stream.
            if (value > size) size = value
            field = value
        }
    private var mark = 0L

    fun first() = apply { position = 0L }

    fun last() = apply { position = size }

    fun clear() {
        size = 0
    }

    val isEmpty get() = size == 0L

    val remainSize get() = size - position

    // A negative copySize copies whatever the source reports as available
    fun copyFrom(source: InputStream, copySize: Long = -1L) = source.run {
        // The target is grown once up front, e.g. position 50 copying 300 bytes makes the size at
        // least 350.
        var transferSize = if (copySize < 0L) available().long else copySize
        val needSize = transferSize + position
        if (needSize > size) size = needSize
        // Larger transfers go in pieces of at most copyPiece bytes, e.g. 2500 bytes as 1024, 1024
        // and 452.
        val buf = ByteBuffer.allocate(transferSize.int.coerceAtMost(copyPiece))
        while (transferSize > 0L) {
            buf.limit(transferSize.coerceAtMost(buf.capacity().long).int)
            // A source may return fewer bytes than asked: only those are written, and one that
            // ends early fails as a short stream does.
            buf.limit(read(buf.array(), 0, buf.limit()).also { if (it < 0) throw CheckError("Not enough data") })
            // Inside run, read goes to the source, while write, which InputStream lacks, goes to
            // this stream.
            write(buf)
            transferSize -= buf.limit().long
        }
    }

    // Length-prefixed UTF-8 string
    var string: String
        get() = read(int).array().toString(Charsets.UTF_8)
        set(value) {
            val bytes = value.toByteArray(Charsets.UTF_8)
            val buf = ByteBuffer.wrap(bytes)
            // The prefix counts UTF-8 bytes, not characters, so "é" writes a prefix of 2 and then
            // two bytes.
            int = buf.limit()
            write(buf)
        }

    fun read(size: Int): ByteBuffer {
        if (size > remainSize) throw CheckError("Not enough data")
        return ByteBuffer.allocate(size)?.also { read(it) } ?: throw OutOfMemoryError()
    }

    // Reads an element count and checks that the remaining data can hold that many elements
    private fun count(elementSize: Int) = int.also {
        // The product is taken in Long so a huge count cannot overflow, e.g. 1,000,000 UUIDs need
        // 16,000,000 remaining bytes.
        if (it.toLong() * elementSize > remainSize) throw CheckError("Not enough data")
    }

    fun read(value: ByteBuffer) {
        value.apply {
            // An empty buffer returns before the bounds check, so it succeeds even at the end.
            if (limit() == 0) return
            if (limit() > remainSize) throw CheckError("Not enough data")
            // The buffer is filled from index 0 up to its limit, whatever its own position was.
            position(0)
            storage.read(this, position)
            position += limit()
        }
    }

    val eof get() = size <= position

    fun write(value: ByteArray, size: Int = -1) = ByteBuffer.wrap(value).limit(size.default(value.size)).run { write(this) }

    fun write(value: ByteBuffer, entireContent: Boolean = true) {
        value.apply {
            if (limit() == 0) return
            // With entireContent the buffer is written from index 0, otherwise from its own
            // position, e.g. position 3 and limit 10 write 7 bytes.
            val offset = entireContent.choose(0, position())
            // The end of the written range becomes the new cursor, e.g. cursor 100 plus 7 bytes
            // gives 107.
            val newSize = (position + limit() - offset)
            if (newSize > size) size = newSize
            position(offset)
            storage.write(this, position)
            position = newSize
        }
    }

    constructor(source: InputStream) : this() {
        copyFrom(source)
        // Rewinds so the copied content can be read from the start.
        first()
    }

    fun writeStrBuf(value: String, charset: Charset = Charsets.UTF_8) = write(ByteBuffer.wrap(value.toByteArray(charset)))

    /**
     * Values are joined with commas as given, with no quoting or escaping.
     */
    fun writeCSV(vararg value: Any) = writeStrBuf(value.joinToString(",").n)

    /**
     * By default reads everything from the cursor to the end.
     */
    fun readStrBuf(size: Int = remainSize.int) = read(size).array().toString(Charsets.UTF_8)

    fun flush() = storage.flush()

    /**
     * Masks to 0..255 as InputStream requires, leaving -1 for the end only.
     */
    override fun read() = if (remainSize > 0) byte.toInt() and 0xFF else -1

    private fun Int.realLen() = coerceAtMost(remainSize.toInt())

    /**
     * A request for more than remains is cut down to what remains; -1 comes only when nothing
     * remains and a positive length was asked, so a zero length returns 0.
     */
    override fun read(b: ByteArray, off: Int, len: Int) = len.realLen().let { realLen ->
        if (realLen == 0 && len > 0)
            -1
        else {
            System.arraycopy(read(realLen).array(), 0, b, off, realLen)
            realLen
        }
    }

    override fun readAllBytes() = ByteArray(size.toInt()).apply { read(this, 0, size) }

    override fun transferTo(out: OutputStream): Long = remainSize.also { out.write(read(it.int).array()) }

    /**
     * Skipping past the end grows the stream, because setting the position grows the size.
     */
    override fun skip(n: Long) = n.also { position += n }

    override fun available() = remainSize.toInt()

    override fun markSupported() = true

    override fun mark(readAheadLimit: Int) {
        // readAheadLimit is ignored, so reset returns to the mark however far reading has gone.
        mark = position
    }

    override fun reset() {
        position = mark
    }

    override fun close() = storage.close()

    override fun toString() = storage.className + (storage.size < Long.MAX_VALUE).accept(": ${position.sizeStr} of ${size.sizeStr}")

    override fun equals(other: Any?): Boolean {
        if (other !is Stream || size != other.size)
            return false
        // Both reads below would move the one position of a stream compared with itself.
        if (other === this)
            return true
        // Both streams are rewound and compared in blocks of up to 1024 bytes, which leaves their
        // cursors moved.
        val aBuf = ByteBuffer.allocate(1024)
        val bBuf = ByteBuffer.allocate(1024)
        this.first()
        other.first()
        while (remainSize > 0) {
            val len = remainSize.coerceAtMost(aBuf.capacity().toLong()).toInt()
            aBuf.limit(len)
            bBuf.limit(len)
            read(aBuf)
            other.read(bBuf)
            if (aBuf != bBuf)
                return false
        }
        return true
    }

    /**
     * Equal streams have equal sizes, so the size serves as the hash without reading the content.
     */
    override fun hashCode() = size.hashCode()

    /**
     * The new Stream starts at position 0 over the same storage, so writes through either show in
     * the other while their cursors stay separate.
     */
    val mirror get() = Stream(storage)

    var long: Long
        get() = read(8).getLong()
        set(value) {
            // ByteBuffer is big-endian by default, so the most significant byte is written first.
            val buf = ByteBuffer.allocate(8)
            buf.putLong(value)
            write(buf)
        }
    var int: Int
        get() = read(4).getInt()
        set(value) {
            val buf = ByteBuffer.allocate(4)
            buf.putInt(value)
            write(buf)
        }
    var short: Short
        get() = read(2).getShort()
        set(value) {
            val buf = ByteBuffer.allocate(2)
            buf.putShort(value)
            write(buf)
        }
    var byte: Byte
        get() = read(1).get(0)
        set(value) {
            val buf = ByteBuffer.allocate(1)
            buf.put(value)
            write(buf)
        }

    var bln: Boolean
        get() = byte.bln
        set(value) {
            byte = value.byte
        }
    var array: ByteArray
        get() = read(int).array()
        set(value) {
            // The prefix counts bytes, so an empty array is stored as a lone zero int.
            int = value.size
            write(ByteBuffer.wrap(value))
        }
    // Nested stream, prefixed with its size as a long
    var stream: Stream
        get() = Stream().also {
            val streamSize = long
            // The size is checked before copying, so a bad prefix fails before any body bytes are
            // taken.
            if (streamSize > remainSize) throw CheckError("Not enough data")
            it.copyFrom(this, streamSize)
            it.first()
        }
        set(value) {
            long = value.size
            // Copying runs from value's current position, since its available() is its remainSize,
            // so value should sit at its start for the copied length to match the prefix.
            copyFrom(value)
        }
    var uuid: UUID
        get() = UUID(long, long)
        set(value) {
            // The most significant half goes first, matching the getter, whose two arguments are
            // read left to right.
            long = value.mostSignificantBits
            long = value.leastSignificantBits
        }
    var time: Date
        get() = Date(long)
        set(value) {
            // Stored as milliseconds since the epoch.
            long = value.time
        }
    var uuids: List<UUID>
        get() = count(16).map { uuid }
        set(value) {
            // Each list is a count followed by its elements; strings are checked at 4 bytes each
            // because each has at least its length prefix.
            int = value.size
            value.forEach { uuid = it }
        }
    var strings: List<String>
        get() = count(4).map { string }
        set(value) {
            int = value.size
            value.forEach { string = it }
        }
    var ints: List<Int>
        get() = count(4).map { int }
        set(value) {
            int = value.size
            value.forEach { int = it }
        }
    var longs: List<Long>
        get() = count(8).map { long }
        set(value) {
            int = value.size
            value.forEach { long = it }
        }
}
