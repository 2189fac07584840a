package k.console.table

import k.common.appConfig
import k.common.int

internal val linesLimit: Int by lazy {
    appConfig["Console.Table.Cell.linesLimit", "4"].int
}
internal val tableWidth: Int by lazy {
    appConfig["Console.Table.Width", "105"].int
}
private const val LEVEL_OFFSET = 2
