/*
 * Turns a raw cell value into display text by column kind, paired with that kind's alignment and
 * minimum width. Each formatter gets the value, the cell's mutable format and the available width.
 * Several formatters throw InvalidParameterException for value types they do not handle. Only
 * Progress sets noWrap.
 */
package k.console.table

import java.security.InvalidParameterException
import java.text.SimpleDateFormat

import k.common.AnsiColor
import k.common.Duration
import k.common.amount
import k.common.choose
import k.common.conFormat
import k.common.int
import k.common.long
import k.common.negative
import k.common.pad
import k.common.percentStr
import k.common.str

enum class ColumnType(
    val align: Align,
    val minWidth: Int,
    private val fmt: (Any, CellFormat, Int) -> String,
    val noWrap: Boolean = false
) {
    Text(Align.Left, 3, { v, _, _ -> v.str }),
    ID(Align.Left, 3, { v, _, _ -> v.str }),
    /**
     * Accepts epoch milliseconds or a Date; its minimum width is the pattern's 19 characters.
     */
    Date(Align.Center, dateFormat.length, { v, _, _ ->
        SimpleDateFormat(dateFormat).format(when(v) {
            is Long -> java.util.Date(v)
            is java.util.Date -> v
            else -> throw InvalidParameterException()
        })
    }),
    /**
     * A String is shown as given; a Double is a fraction of the width, so 0.5 at width 10 gives 5
     * filled and 5 unfilled spaces.
     */
    Progress(Align.Left, 10, { v, f, w ->
        when(v) {
            is String -> v
            is Double -> {
                // Replaces any colours the column getter set for this cell.
                f.accent = AnsiColor.Undefined
                f.textColor = AnsiColor.Blue
                f.color = AnsiColor.White
                // filled part in blue, remainder in white
                val value = (v * w).int
                ' '.pad(value).conFormat(backColor = AnsiColor.Blue) +
                ' '.pad(w - value).conFormat(backColor = AnsiColor.White)
            }
            else -> throw InvalidParameterException()
        }
    }, true),
    DurationStr(Align.Right, 6, { v, _, _ ->
        with(when (v) {
            is Duration -> v
            is Long -> Duration(v)
            is String -> Duration(v)
            else -> throw InvalidParameterException()
        }) {
            // Shows "~" instead of the duration text when the value is negative.
            value.negative.choose("~", str)
        }
    }),
    Percent(Align.Right, 6, { v, _, _ -> (v as Double).percentStr }),
    /**
     * " 1,5 k" trims to "1,5" and parses as 1.5. A comma always reads as a decimal point, so
     * "1,234" becomes 1.234, not 1234.
     */
    Count(Align.Right, 5, { v, _, _ ->
        when(v) {
            is Long -> v.amount
            is Int -> v.amount
            // strip everything around the number, accept ',' as decimal separator
            is String -> v.trim { it !in "-0123456789." }.replace(',', '.').toDouble().long.amount
            else -> throw InvalidParameterException()
        }
    }),
    Number(Align.Right, 5, { v, _, _ -> v.str }),
    ;

    operator fun invoke(value: Any, fmt: CellFormat, width: Int) = this.fmt(value, fmt, width)
}
