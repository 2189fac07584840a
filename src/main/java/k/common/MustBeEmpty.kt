/*
 * Returns true for an empty list or map, or throws CheckError listing the items or keys.
 */
package k.common

fun <T> List<T>.mustBeEmpty(message: String) = isEmpty().also { if (!it) throw CheckError("$message [${this.joinToString()}]") }

fun <T> Map<String, T>.mustBeEmpty(message: String) = isEmpty().also { if (!it) throw CheckError("$message [${this.keys.joinToString()}]") }
