/*
 * Sends any object to msg as its fmt text with n applied, as a warning unless another type is
 * given.
 */
package k.extensions

import k.common.MsgType
import k.common.msg
import k.common.n

fun msg(obj: Any, type: MsgType = MsgType.Warning): Int = msg(obj.fmt.n, type)
