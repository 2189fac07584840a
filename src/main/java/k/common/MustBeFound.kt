/*
 * These guards return the value when it is present and throw NotFoundError otherwise. Null and
 * false Booleans both fail, and a File must exist. Only the File version uses its message
 * unquoted.
 */
package k.common

import java.io.File

fun Boolean?.mustBeFound(id: String) =
        if (this == true) true else throw NotFoundError("${id.quoted} not found")

infix fun String?.mustBeFound(id: String) =
        this ?: throw NotFoundError("${id.quoted} not found")

infix fun <T : Any> T?.mustBeFound(id: String) =
        this ?: throw NotFoundError("${id.quoted} not found")

fun File?.mustBeFound(message: String) =
        if (this?.exists() == true) true else throw NotFoundError(message)
