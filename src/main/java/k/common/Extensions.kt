package k.common

class Extensions<T : Any>(refObject: Any, rootClass: Class<T>) : Map<String, Class<T>> {
	private val itemName = rootClass.className
	private val items =
			refObject.extensionClasses.filter { it != rootClass && rootClass.isAssignableFrom(it) }
					.map { it.cast<Class<T>>() }.associateBy { it.className }
	private val lowItems = items.entries.associate { it.key.low to it.value }
	override val size = items.size

	// Engine aliases are resolved first, then the name is matched case-insensitively
	override operator fun get(key: String): Class<T> =
			lowItems[engines.get(key, key).low] ?: throw NotFoundError("$itemName \"$key\" not found")

	fun <R> apply(key: String, code: (T) -> R): R? {
		// Unlike get, no engine alias lookup is done; an unknown key gives null, not an error.
		val c = lowItems[key.low]
		if (c != null) {
			return code(c())
		}
		return null
	}

	operator fun invoke(name: String) = this[name]()

	val desc get() = items.map { "${it.key.asCol(asText = true)} (${it.value().desc})" }.joinToString("\n")

	override val entries: Set<Map.Entry<String, Class<T>>>
		get() = items.entries

	override val keys: Set<String>
		get() = items.keys

	override val values: Collection<Class<T>>
		get() = items.values

	override fun isEmpty() = items.isEmpty()

	override fun containsValue(value: Class<T>) = items.containsValue(value)

	/**
	 * Matches the key in any case, as contains does.
	 */
	override fun containsKey(key: String) = lowItems.containsKey(key.low)

	operator fun contains(key: String) = lowItems.containsKey(key.low)

	val instances get() = items.map { it.value() }
}
