package k.common

class Messages(private val code: Messages.() -> Unit = {}) {
    private var offset = 0
    private val levelOffset = 4

    init {
        code()
    }

    // The finally block restores the indent even when code throws, so nested levels stay balanced.
    fun <T> level(code: () -> T): T {
        try {
            offset += levelOffset
            return code()
        } finally {
            offset -= levelOffset

        }
    }

    // The return value is the message length, whether or not the message was printed.
    fun msg(message: String = "\n", type: MsgType = MsgType.Text): Int {
        if (type.levels.contains(logging)) {
            msgInt(message, type)
        }
        return message.length
    }

    val offsetStr get() = ' '.pad(offset)
}
