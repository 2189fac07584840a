/*
 * Enumerates ANSI colors. Each color yields a foreground or background code fragment that starts
 * with a semicolon, and invoke formats text through conFormat.
 */
package k.common

enum class AnsiColor(val value: Int) {
    Black(0),
    Red(1),
    Green(2),
    Orange(3),
    Blue(4),
    Violet(5),
    Ocean(6),
    Gray(7),
    DarkGray(60),
    Pink(61),
    Lime(62),
    Yellow(63),
    Sky(64),
    LightViolet(65),
    LightOcean(66),
    White(67),
    Default(9),
    /**
     * Undefined gives empty fragments, so it adds no code, and or replaces it with the other
     * color.
     */
    Undefined(-1) {
        override val text = ""
        override val back = ""
    };

    /**
     * The code is the value added to a text or background offset.
     */
    open val text get() = ";${(ANSI_COLOR_TEXT_OFFSET + value).str}"
    open val back get() = ";${(ANSI_COLOR_BACK_OFFSET + value).str}"
    //--------------------------------------------------

    infix fun or(color: AnsiColor) = if (this == Undefined) color else this
    //--------------------------------------------------
    operator fun invoke(text: String) = text.conFormat(this)
}
