/*
 * Thrown by the mustBeSpecified guards, with a message quoting the unset id.
 */
package k.common

class NotSpecifiedError(id: String) : Error("\"$id\" not specified")
