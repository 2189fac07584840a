package k.common

/**
 * An Error rather than an Exception, so catch blocks for Exception let it through.
 */
class CheckError(message: String) : Error(message)
