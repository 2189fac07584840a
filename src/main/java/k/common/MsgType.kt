/*
 * Each message type pairs an ANSI color with a string of level letters; Error's string contains
 * every letter the other types use.
 */
package k.common

enum class MsgType(val color: AnsiColor, val levels: String) {
    Debug(AnsiColor.Green, "d"),
    Info(AnsiColor.Ocean, "di"),
    InfoOk(AnsiColor.Green, "di"),
    Text(AnsiColor.White, "din"),
    BlueText(AnsiColor.Blue, "din"),
    OrangeText(AnsiColor.Orange, "din"),
    Disabled(AnsiColor.Gray, "din"),
    Ok(AnsiColor.Green, "din"),
    Warning(AnsiColor.Orange, "dwin"),
    Error(AnsiColor.Red, "dwein");
}
