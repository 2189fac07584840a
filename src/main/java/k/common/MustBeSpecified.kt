/*
 * These guards return the value when it is set and throw NotSpecifiedError naming the id
 * otherwise. Blank strings and null or empty lists and maps count as unset, and a Boolean must be
 * true.
 */
package k.common

fun String?.mustBeSpecified(id: String) =
        if (isNullOrBlank()) throw NotSpecifiedError(id)
        else this

fun Boolean?.mustBeSpecified(id: String) =
        if (this == true) true else throw NotSpecifiedError(id)

fun <T> List<T>?.mustBeSpecified(id: String) =
        if (isNullOrEmpty()) throw NotSpecifiedError(id)
        else this

fun <K, V> Map<K, V>?.mustBeSpecified(id: String) =
        if (isNullOrEmpty()) throw NotSpecifiedError(id)
        else this
