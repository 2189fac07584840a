/*
 * Declares the backing store that a Stream reads, writes, flushes and closes.
 */
package k.stream

import java.nio.ByteBuffer

interface StreamStorage {
    var size: Long
    fun read(buf: ByteBuffer, position: Long)
    fun write(buf: ByteBuffer, position: Long)
    fun flush()
    fun close()
    val connected: Boolean
}
