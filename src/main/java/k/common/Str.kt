package k.common

/**
 * A universal way of getting a string for any object
 */
val Any?.str: String
	get() = runCatching {
		// Any failure while formatting becomes the thrown error's message, so this getter never
		// throws.
		when (val obj = this) {
			null -> ""
			is Exception -> obj.message ?: obj.javaClass.name
			is String -> obj
			is Double -> "%.1f".format(obj)
			is CharArray -> obj.concatToString()
			is List<*> -> "[" + obj.joinToString(",") { "\"$it\"" } + "]"
			else -> obj.toString()
		}
	}.getOrElse { it.message ?: it.javaClass.name }
