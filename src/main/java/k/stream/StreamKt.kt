package k.stream

import java.io.InputStream

/**
 * Largest chunk in bytes moved per step by copyFrom.
 */
const val copyPiece=1024

/**
 * Reads only what the stream has available now, so a live process's output does not block.
 */
val InputStream.text get() = Stream(this).readStrBuf()
