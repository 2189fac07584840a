/*
 * Returns the desc of any object that implements Descriptive, and throws InvalidParameterException
 * otherwise.
 */
package k.common

import java.security.InvalidParameterException

val Any.desc: String
    get() = (this as? Descriptive)?.desc
        ?: throw InvalidParameterException("<${className} not supported Descriptive interface>")
