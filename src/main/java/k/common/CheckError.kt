package k.common

/**
 * A k.common.Error, which is an Exception, so catch blocks for Exception take it too.
 */
class CheckError(message: String) : Error(message)
