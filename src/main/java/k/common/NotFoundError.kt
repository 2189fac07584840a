package k.common

/**
 * Extends Error rather than Exception, so catch Exception blocks do not catch it.
 */
class NotFoundError(message: String) : Error(message)
