/*
 * Renders rows as a fixed-width console table with alternating row shading and optional nested
 * child rows. print first flattens each root through childGetter into TreeRow entries, then
 * calculateFits builds every visible column's wrapped cell lines and width, narrowing the wrap
 * limit until spare room appears. showHeader and showRow then read the shared lateinit fits list,
 * so they must run after calculateFits, which print does first. Each cell shows at most limit
 * lines before an ellipsis.
 */
package k.console.table

import k.common.AnsiColor
import k.common.appConfig
import k.common.choose
import k.common.conFormat
import k.common.int
import k.common.minus
import k.common.n
import k.common.pad
import k.common.positive
import k.common.resetConFormat
import k.console.Console

class Table<R>(
    private val columns: Array<Column<R>>,
    private val padding: Int = 0,
    private val width: Int = tableWidth,
    private val limit: Int = linesLimit,
    var childGetter: ((R) -> List<R>)? = null,
) {
    private lateinit var fits: List<ColFit<R>>

    /**
     * Flattens a row and its descendants depth-first, each parent before its children and each
     * child one level deeper; a root with two leaf children yields levels 0, 1, 1. Without
     * childGetter only the row itself is returned.
     */
    private fun expand(row: R, level: Int): List<TreeRow<R>> {
        return listOf(TreeRow(row, level)) + (childGetter?.let { it(row) }?.map { expand(it, level + 1) }?.flatten()
            ?: listOf())
    }

    fun print(rows: List<R>, showHeader: Boolean = true): Int {
        val expandedRows = rows.flatMap { expand(it, 0) }
        calculateFits(expandedRows)

        if (showHeader)
            showHeader()

        var odd = false
        for (i in expandedRows.indices) {
            // With a childGetter set, each root starts a group: a blank line precedes every group
            // but the first, and shading restarts so every root is shaded alike.
            if (expandedRows[i].level == 0 && childGetter != null) {
                if (i.positive) Console.newLine()
                odd = true
            }

            showRow(odd, i, expandedRows[i].row)
            odd = !odd
            Console.newLine()
        }

        // The count includes nested child rows, not just the given roots.
        return expandedRows.size
    }

    private class TreeRow<R>(val row: R, val level: Int)

    private class CellValue(val lines: List<String>, val fmt: CellFormat, val levelOffset: Int = 0)

    private class ColFit<R>(
        val col: Column<R>,
        val rows: List<CellValue>,
        var width: Int,
        var gapStr: String = "",
        val fmtStr: String = ""
    )

    /**
     * The getter may fill fmt with colors before the type formats the value. Non-empty lines are
     * chunked at the wrap width unless the type sets noWrap, and a width below one becomes one so
     * chunked does not throw.
     */
    private fun getValue(row: R, col: Column<R>, width: Int, levelOffset: Int): CellValue {
        val fmt = CellFormat()
        val value = col.getter(row, fmt)
        col.type(value, fmt, width)
            .minus("\r")
            .split("\n")
            .flatMap { if (it.isNotEmpty() && !col.type.noWrap) it.chunked(width.coerceAtLeast(1)) else listOf(it) }
            .let {
                return CellValue(it, fmt, levelOffset)
            }
    }

    private fun calculateFits(rows: List<TreeRow<R>>) {
        // The start wrap limit reserves three characters per column, hidden ones included: width
        // 105 with 5 columns gives 90.
        var lineLimit = width - columns.size * 3
        do {
            columns.filter { col -> col.visible }
                .mapIndexed { i, col ->
                    col to rows.map { row ->
                        // nested rows are indented in the first column only
                        val cellOffset = (i == 0).choose(row.level * LEVEL_OFFSET, 0)
                        // A level-2 row in the first column is indented 4 and wraps 4 characters
                        // narrower.
                        return@map getValue(row.row, col, lineLimit - cellOffset, cellOffset)
                    }
                }
                .map { (col, rows) ->
                    val maxW = if (rows.isEmpty()) 0 else rows.flatMap { it.lines.map { line -> it.levelOffset + line.length } }.max()
                    val minW = listOf(maxW, col.header.length, col.minWidth, col.type.minWidth).max()
                    return@map ColFit(col, rows, minW)
                }
                .let {
                    fits = it
                }
            val edgesWidth = 2
            val colPadding = 1
            val gapsWidth = colPadding * (fits.size - 1)
            // Three columns of widths 10, 20 and 30 give 2 + 60 + 2 = 64.
            val calc = edgesWidth + fits.fold(0, { acc, i -> acc + i.width }) + gapsWidth
            // With exactly one visible column there are no gaps to share, so the divisor is kept at
            // one and the spare room goes to that column as lostGap below.
            val gap = (width - calc) / (fits.size - 1).coerceAtLeast(1)
            // Each pass narrows the wrap limit by one, so the next pass wraps long cells tighter.
            lineLimit -= 1
            // With width 105 and calc 64 over three columns, gap is 41 / 2 = 20, gaps become 21
            // spaces, and the remainder lostGap of 1 widens the widest column.
            if (gap > 0) {
                fits.first().gapStr = " "
                for (i in 1..fits.lastIndex) {
                    fits[i].gapStr = ' '.pad(gap + 1)
                }
                val lostGap = width - calc - gap * (fits.size - 1)
                fits.maxBy { it.width }.let {
                    it.width += lostGap
                }
                break
            }

            // Nothing left to shrink without rows, or once cells wrap at one character
            if (rows.isEmpty() || lineLimit < 1) break
        } while (true)
    }

    private fun showHeader() {
        print(' '.pad(padding))
        print("".conFormat(AnsiColor.Black, AnsiColor.Gray))
        fits.forEach {
            it.gapStr.plus(it.col.type.align(it.col.header, it.width)).let { print(it) }
        }
        print(" $resetConFormat".n)
    }

    fun showRow(odd: Boolean, rowIdx: Int, row: R) {
        var line = 0
        var hasNextLine = true

        while (hasNextLine && line <= limit) {
            print(resetConFormat)
            print(' '.pad(padding))
            hasNextLine = false
            fits.forEach {
                // Columns with no precomputed rows format the cell on demand at the fitted width.
                val cell = if (it.rows.isEmpty()) getValue(row, it.col, it.width, 0) else it.rows[rowIdx]
                print(' '.pad(cell.levelOffset))
                odd.choose(
                    "".conFormat(AnsiColor.Black, AnsiColor.DarkGray),
                    "".conFormat(AnsiColor.White, AnsiColor.Default)
                ).let { print(it) }
                print(it.gapStr)
                odd.choose(
                    "".conFormat(
                        cell.fmt.textColor or AnsiColor.Black,
                        cell.fmt.color or cell.fmt.accent or AnsiColor.DarkGray
                    ),
                    "".conFormat(
                        cell.fmt.textColor or cell.fmt.accent or AnsiColor.White,
                        cell.fmt.color or AnsiColor.Default
                    )
                ).let {
                    print(it)
                }
                if (line < cell.lines.size) {
                    (it.width - cell.levelOffset).also { cw ->
                        (line == limit).choose(
                            Align.Center(AnsiColor.Orange("..."), cw),
                            it.col.type.align(
                                cell.lines[line],
                                cw
                            )
                        ).let { print(it) }
                    }

                    if (cell.lines.size > line + 1) {
                        // Only cells from precomputed rows can extend the row to further lines.
                        hasNextLine = it.rows.isNotEmpty()
                    }
                } else {
                    // Cells that ran out of lines print blanks so later columns stay aligned.
                    print(' '.pad(it.width))
                }
            }
            line++
            print(" $resetConFormat")
            if (hasNextLine && line <= limit)
                Console.newLine()
        }
    }
}

/**
 * Read once on first use; defaults to 4 lines.
 */
internal val linesLimit: Int by lazy {
    appConfig["Console.Table.Cell.linesLimit", "4"].int
}
/**
 * Read once on first use; defaults to 105 characters.
 */
internal val tableWidth: Int by lazy {
    appConfig["Console.Table.Width", "105"].int
}
/**
 * Spaces of first-column indent per nesting level.
 */
private const val LEVEL_OFFSET = 2
