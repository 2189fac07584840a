/*
 * Error type thrown when OFL text or tree structure is invalid.
 */
package k.ofl

import k.common.Error

class OFLError(message: String) : Error(message)
