/*
 * Mutable colours for one cell, which column getters and column types may overwrite.
 */
package k.console.table

import k.common.AnsiColor

class CellFormat(
    var accent: AnsiColor = AnsiColor.Undefined,
    var textColor: AnsiColor = AnsiColor.Undefined,
    var color: AnsiColor = AnsiColor.Undefined
)
