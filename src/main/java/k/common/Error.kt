/*
 * Exception subtype carrying only a message, open for subclassing.
 */
package k.common

open class Error(message: String)
	: Exception(message)
