/*
 * Declares a singleton with no members.
 */
package k.common

object JustObject
