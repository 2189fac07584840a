/*
 * Returns a non-null value, or a Boolean only when it is true, and otherwise throws the supplied
 * throwable or a CheckError with the message.
 */
package k.common

inline fun Boolean?.orThrow(error: String): Boolean = orThrow { CheckError(error) }

inline fun Boolean?.orThrow(throwable: () -> Throwable): Boolean =
    if (this == true) this
    else throw throwable()

inline fun <T: Any> T?.orThrow(error: String): T = orThrow { CheckError(error) }

fun <T: Any> T?.orThrow(throwable: () -> Throwable): T =
    if (this == null) throw throwable()
    else this
