/*
 * Prints tables to captured output and checks the lines after color codes are removed. It covers
 * columns of every type, wrapping of long cells, headers wider than the table, and indentation of
 * tree rows.
 */
package k.console.table

import java.util.Date
import k.captured
import k.common.ANSI_COLOR_PATTERN
import k.common.minus
import k.common.sec
import org.testng.Assert.assertEquals
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class Task(val name: String, val progress: Double, val children: List<Task> = listOf())

class TableTest {
    // application-test.ofl sets Console.Table.Width = 100 and Console.Table.Cell.linesLimit = 2
    private fun lines(text: String) = (text - ANSI_COLOR_PATTERN).trimEnd('\n').split("\n")

    @Test
    fun printsRowsOfEveryType() {
        val table = Table(
            arrayOf(
                Column<Task>("Name") { t, _ -> t.name },
                Column("ID", ColumnType.ID) { t, _ -> t.name.length },
                Column("Date", ColumnType.Date) { _, _ -> Date(0) },
                Column("Done", ColumnType.Progress) { t, _ -> t.progress },
                Column("Time", ColumnType.DurationStr) { _, _ -> 90.sec },
                Column("Pct", ColumnType.Percent) { t, _ -> t.progress * 100 },
                Column("Count", ColumnType.Count) { _, _ -> "~1500 pcs" },
                Column("Num", ColumnType.Number) { _, _ -> 7 },
            )
        )
        // print returns the number of data rows, so with the header there are three lines.
        val out = captured { assertEquals(table.print(listOf(Task("a", 0.5), Task("b", 1.0))), 2) }
        val lines = lines(out)
        assertEquals(lines.size, 3)
        assertTrue(lines.all { it.length == 100 }, out)
        assertTrue(lines[0].matches(Regex(" Name +ID +Date +Done +Time +Pct +Count +Num ")), lines[0])
        // Cells are formatted by type: 90 s shows as 1.5 m, 0.5*100 as 50 %, and the ~1500 pcs
        // string as 1.5 K.
        assertTrue(lines[1].matches(Regex(" a +1 +19\\d\\d-.* +1.5 m +50 % +1.5 K +7 ")), lines[1])
    }

    @Test
    fun wrapsAndLimitsOneColumn() {
        val out = captured { Table(arrayOf(Column<String>("Text") { s, _ -> s })).print(listOf("x".repeat(300), "short")) }
        val lines = lines(out)
        // The long cell fills two lines and a ... line marks the cut text before the short row.
        assertEquals(lines.map { it.trim().take(3) }, listOf("Tex", "xxx", "xxx", "...", "sho"))
        assertTrue(lines.all { it.length == 100 }, out)
    }

    /**
     * timeOut fails the test if printing at width 5 does not finish within 10 s.
     */
    @Test(timeOut = 10000)
    fun printsHeadersWiderThanTheTable() {
        val table = Table(arrayOf(Column<String>("Name") { s, _ -> s }, Column("Description") { s, _ -> s }), width = 5)
        val out = captured { assertEquals(table.print(listOf("ab")), 1) }
        assertTrue(lines(out)[1].startsWith("a"), out)
    }

    @Test
    fun printsTreeRows() {
        val table = Table(arrayOf(Column<Task>("Name") { t, _ -> t.name }, Column("Pct", ColumnType.Percent) { t, _ -> t.progress }))
        table.childGetter = { it.children }
        val out = captured {
            // print also counts child rows, so root, child and leaf make 3.
            assertEquals(table.print(listOf(Task("root", 0.1, listOf(Task("child", 0.2, listOf(Task("leaf", 0.3))))))), 3)
        }
        val lines = lines(out)
        // The header and root start at column 1, and each tree level indents two more spaces.
        assertEquals(lines.map { it.indexOfFirst { c -> c != ' ' } }, listOf(1, 1, 3, 5))
    }
}
