/*
 * Date pattern used both to format Date cells and to size them.
 */
@file:JvmName("ColumnTypeKt")

package k.console.table

const val dateFormat = "yyyy-MM-dd HH:mm:ss"
