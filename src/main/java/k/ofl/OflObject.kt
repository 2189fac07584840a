package k.ofl

/**
 * Number of spaces each nesting level is indented by.
 */
internal const val contentOffset = 2
