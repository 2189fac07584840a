/*
 * Base node of a named tree: each item holds a name and an optional parent object, and works out
 * its path, full name, depth and quoted text by walking up through the parents. Subclasses
 * override value, clone, json and fmt; by default the value is the name itself.
 */
package k.ofl

import k.common.dot
import k.common.hasOneOf
import k.common.str
import k.serializing.appendEscaped

open class OflItem {
    var name = ""

    open val key get() = name

    val fullName: String
        get() = "${parent?.fullName?.dot.str}$name"

    /**
     * An item with no parent has an empty path.
     */
    val path: String
        get() = parent?.path?.dot?.plus(name) ?: ""

    var parent: OflObject? = null
        internal set

    open var value: String
        get() = name
        set(value) {
            name = value
        }

    open val values get() = arrayOf(value)

    val title get() = quoteStr(name)

    open val clone: OflItem
        get() {
            val item = OflItem()
            item.name = name
            return item
        }

    override fun toString() = name

    open val json get() = "\"${StringBuilder().appendEscaped(name)}\""

    val fmt: String
        get() = fmt("", title.length + 1)

    open fun fmt(offset: String = "", alignPos: Int = 0) = offset + title

    open val str get() = title

    /**
     * Both quote kinds present gives backticks and a double quote alone gives single quotes. A
     * string that hasOneOf the space, $, #, braces, brackets, parentheses or = gets double quotes,
     * so "a b" becomes "\"a b\"".
     */
    internal fun quoteStr(str: String) = when {

        '"' in str && "'" in str -> "`$str`"

        '"' in str && "'" !in str -> "'$str'"

        str hasOneOf "$ #{}[]()=" -> "\"$str\""

        else -> str
    }

    /**
     * A root item is level 1 and its children are level 2.
     */
    open val level: Int
        get() = (parent?.level ?: 0) + 1
}
