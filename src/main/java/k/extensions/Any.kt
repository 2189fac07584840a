/*
 * Serializes any value into a fresh OFL tree and returns that tree's fmt text.
 */
package k.extensions

import k.ofl.OFL
import k.serializing.OflSerializer

val Any.fmt: String get() = OFL()
        .also { OflSerializer().serialize(it, this, true, null) }
        .fmt
