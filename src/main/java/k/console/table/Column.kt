/*
 * Describes one table column; its getter reads a row's value and may set that cell's colours.
 */
package k.console.table

class Column<R>(
    val header: String,
    val type: ColumnType = ColumnType.Text,
    val minWidth: Int = 0,
    val visible: Boolean = true,
    val getter: (R, CellFormat) -> Any,
)
