/*
 * Holds a stream's bytes in one array in memory; read fills a buffer from an offset, and write
 * copies a buffer's remaining bytes in at an offset.
 */
package k.stream

import java.nio.ByteBuffer

/**
 * In-memory StreamStorage: the bytes live in one array that grows or shrinks with size.
 */
class MemoryStorage : StreamStorage {
    private var data = ByteArray(0)

    override var size: Long
        get() = data.size.toLong()
        set(value) {
            // copyOf cuts the array when shrinking and pads it with zero bytes when growing.
            data = data.copyOf(value.toInt())
        }

    override fun read(buf: ByteBuffer, position: Long) {
        System.arraycopy(data, position.toInt(), buf.array(), 0, buf.limit())
        buf.position(0)
    }

    override fun write(buf: ByteBuffer, position: Long) {
        System.arraycopy(buf.array(), buf.position(), data, position.toInt(), buf.limit() - buf.position())
    }

    override fun flush() {}

    override fun close() {}

    override val connected = true
}
