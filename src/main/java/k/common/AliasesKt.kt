/*
 * Type aliases that shorten string collections, predicates, reload and init callbacks, row
 * filters, row loaders and pivot rows.
 */
package k.common

typealias StrList = List<String>
typealias StrCollection = Collection<String>
typealias StrSet = Set<String>

// Logic
typealias ToBool<T> = (T) -> Boolean

// Resources
typealias Reload = () -> Unit
typealias Init = () -> Unit

// OCol
typealias RtFilter = (RtRow) -> Boolean
typealias HolyLoader = () -> List<Holy?>

// Pivot
typealias PlainRow = Map<Int, Holy?>
