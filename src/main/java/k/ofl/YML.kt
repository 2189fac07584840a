package k.ofl

val OflObject.yaml get() = yaml("")

/**
 * Arrays are written as YAML lists of values, and each nesting level adds two spaces of indent.
 */
fun OflItem.yaml(offset: String): String = when (this) {
    is OFL -> items.joinToString("\n") { it.yaml("") }
    is OflArray -> offset + title + ":" + items.joinToString("") { "\n" + offset + "  - " + quoteStr(it.value) }
    is OflObject -> offset + title + ":\n" + items.joinToString("\n") { it.yaml("$offset  ") }
    else -> offset + "$title: " + quoteStr(value)
}
