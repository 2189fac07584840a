/*
 * Ranks log outcomes from Stage to FatalError, each with continue, acceptable and success flags
 * plus a console message type.
 */
package k.common

enum class LogStatus(val canContinue: Boolean, val isEnough: Boolean, val isSuccess: Boolean, val type: MsgType) {
    Stage(true, true, true, MsgType.Text),
    Info(true, true, true, MsgType.BlueText),
    Success(true, true, true, MsgType.Ok),
    Warning(true, true, false, MsgType.Warning),
    Error(true, false, false, MsgType.Error),
    FatalError(false, false, false, MsgType.Error)
}
