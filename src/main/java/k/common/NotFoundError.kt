package k.common

/**
 * Extends k.common.Error, which is an Exception, so catch Exception blocks take it too.
 */
class NotFoundError(message: String) : Error(message)
