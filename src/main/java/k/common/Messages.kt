/*
 * Prints colored console messages, filtered by a one-character logging level read from the app
 * config. Both msg functions print only when the type's levels contain that character, and they
 * return the message length either way. Messages runs its block at construction, and level tracks
 * indentation.
 */
package k.common

class Messages(private val code: Messages.() -> Unit = {}) {
    private var offset = 0
    private val levelOffset = 4

    init {
        code()
    }

    fun <T> level(code: () -> T): T {
        try {
            // The finally restores offset even when code throws, so nested levels add 4 each and
            // unwind cleanly.
            offset += levelOffset
            return code()
        } finally {
            offset -= levelOffset

        }
    }

    fun msg(message: String = "\n", type: MsgType = MsgType.Text): Int {
        if (type.levels.contains(logging)) {
            msgInt(message, type)
        }
        return message.length
    }

    val offsetStr get() = ' '.pad(offset)
}

const val ANSI_COMMAND = "\u001b["
const val ANSI_COLOR_SUFFIX = "m"
val ANSI_COLOR_PATTERN = Regex("\u001b\\[.*?m")
const val ANSI_COLOR_TEXT_OFFSET = 30
const val ANSI_COLOR_BACK_OFFSET = 40

fun String.conFormat(
        textColor: AnsiColor = AnsiColor.White,
        backColor: AnsiColor = AnsiColor.Undefined): String {
    val s =
            textColor.text +
                    backColor.back
    // Strips leading and trailing semicolons from the joined text and back codes before wrapping
    // them as ESC[ … m.
    return "$ANSI_COMMAND${s.trim(';')}$ANSI_COLOR_SUFFIX$this"
}

const val resetConFormat = "$ANSI_COMMAND$ANSI_COLOR_SUFFIX"

/**
 * Defaults to "n", and only the first character is compared.
 */
private val logging by future { appConfig.get("logging", "n").first() }

fun msg(message: String = "\n", type: MsgType = MsgType.Text): Int {
    if (type.levels.contains(logging)) {
        msgInt(message, type)
    }
    return message.length
}

internal fun msgInt(
        message: String,
        type: MsgType = MsgType.Info,
        backColor: AnsiColor = AnsiColor.Undefined
) {
    print(message.conFormat(type.color, backColor))
    // Reset after each message so its colors do not carry into later output.
    print(resetConFormat)
}

fun debug(block: () -> Unit) {
    if (logging == 'd') block()
}
