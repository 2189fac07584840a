package k.console.table

import k.common.ANSI_COLOR_PATTERN
import k.common.minus
import k.common.pad

enum class Align(
    private val fmt: (String, Int) -> String
) {
    Left  ({ v, w -> v + ' '.pad(w) }),
    Center({ v, w -> ' '.pad(w / 2) + v + ' '.pad(w - w / 2) }),
    Right ({ v, w -> ' '.pad(w) + v });

    /**
     * The padding passed to fmt is width minus value length, so "ab" at width 5 gets 3 spaces;
     * Center puts 1 before and 2 after. Colour codes take no room, so they are not counted.
     */
    operator fun invoke(value: String, width: Int): String = fmt(value, width - value.minus(ANSI_COLOR_PATTERN).length)
}
