/*
 * Keeps an ordered list of child items and provides lookup, dotted-path get and set, merging, and
 * JSON and aligned text output for them. Names are compared with same. A lookup can check only
 * direct children, descend into nested objects, or climb through the parents. Adding a child first
 * removes any child of the same name, so add and set keep names unique, while put throws on a
 * duplicate. Items that already belong to a tree are cloned before they are attached.
 */
package k.ofl

import k.common.NotFoundError
import k.common.and
import k.common.default
import k.common.dot
import k.common.isNull
import k.common.low
import k.common.mustBeFound
import k.common.pad
import k.common.same

/**
 * Extra spaces of indent for children inside braces, added to the alignment column in fmt.
 */
internal const val contentOffset = 2

open class OflObject : OflItem() {
    /**
     * Up checks this object and then each parent in turn, Down also searches nested objects
     * depth-first, and None checks direct children only.
     */
    enum class OflRecursive { Up, None, Down }
    open val startChar: Char = '{'
    open val finishChar: Char = '}'


    protected val children = mutableListOf<OflItem>()

    /**
     * An unnamed object is keyed by its first child's value, or by an empty string when it has no
     * children.
     */
    override val key: String get() =
        if (name.isEmpty()) (children.firstOrNull()?.value ?: "") else name
    val asObjects: List<OflObject> get() =
        children.filterIsInstance<OflObject>()
    val items get() = children.toList()

    fun clear() {
        children.clear()
    }

    /**
     * Copies the name and a clone of every child into the target, so subclasses can pass a new
     * instance of their own type.
     */
    internal fun doClone(item: OflObject): OflObject {
        item.name = this.name
        forEach { item.add(it.clone) }
        return item
    }
    /**
     * A feature counts as on only when it is found here or in an ancestor and its value is not
     * "false". A missing name gives false, because the elvis yields true, which is then negated.
     */
    fun isFeatureOn(name: String): Boolean {
        return !(find(name, OflRecursive.Up)?.value?.let { it.same("false") } ?: true)
    }
    override val clone: OflItem get() {
        return doClone(OflObject())
    }
    val childJson: String get() = children.joinToString(",\n") { it.json }
    override val json: String get() {
        // The name is left out when the parent is an array or the name is empty.
        return "${if (parent is OflArray) "" else if (name.isEmpty()) "" else "${super.json}:"}${startChar}\n${childJson}${finishChar}"
    }
    val count: Int get() {
        return children.size
    }
    val isEmpty: Boolean get() {
        return count == 0
    }

    val last: OflItem get() {
        return children.last()
    }
    val childStr: String get() = children.joinToString("\n") { it.str}
    fun childFmt(offset: String): String
    {
        // The alignment column is the longest child title plus one, so titles "a" and "port" give
        // 5. Plain children come first, one per line, and objects follow, separated by blank
        // lines.
        var maxLen = children.maxOfOrNull { it.title.length } ?: 0
        if (maxLen > 0) maxLen++
        return children.filter{ it !is OflObject }.joinToString("\n") { it.fmt(offset, maxLen) } +
            "\n\n".and(children.filterIsInstance<OflObject>().joinToString("\n\n") { it.fmt(offset, maxLen)})
    }

    override val values: Array<String>
        get() = children.map{it.value}.toTypedArray()
    override val str: String
        get() {
        return "${super.str}${startChar}${childStr}${finishChar}"
    }
    /**
     * Children are indented by alignPos plus contentOffset spaces. If their text spans several
     * lines, the closing brace goes on its own line. Otherwise the whole object stays on one line,
     * as "{ a = 1 }".
     */
    override fun fmt(offset: String, alignPos: Int): String {
        if (name.isEmpty() && count == 0)
            return ""
        var result = childFmt(offset + ' '.pad(alignPos + contentOffset))
        result = result.trim('\n')
        val isVertical = result.contains('\n')
        result =
            ((if (name.isEmpty()) offset + startChar else offset + title + ' '.pad(alignPos - title.length) + startChar)
                + if (count == 0)
                    finishChar.toString()
            else {
                if (isVertical) "\n${result}\n${offset + ' '.pad(alignPos)}${finishChar}"
                else " ${result.trim()} ${finishChar}"
            }
            )
        return result
    }


    /**
     * The names are tried in the given order against direct children, and continue skips a name
     * that is missing. When none is found, the error reports only the first name.
     */
    fun getOneOf(vararg names: String): String {
        for (it in names) {
            return find(it)?.value ?: continue
        }
        throw NotFoundError("${path.dot}${names.first()} not found")
    }

    open fun find(name: String): OflItem? {
        return children.find { it.name.same(name) }
    }
    /**
     * With Down, a child's own name is checked before its contents, so the search is pre-order.
     * With Up, the parent is asked only after no direct child matches.
     */
    open fun find(name: String, recursive: OflRecursive): OflItem? {
        for (child in children) {
            if (child.name.same(name)) return child
            if ((child is OflObject) && (recursive == OflRecursive.Down) ) {
                val item = child.find(name, recursive)
                if (item != null) return item
            }
        }
        if (recursive == OflRecursive.Up) return parent?.find(name, recursive)
        return null
    }

    /**
     * An existing child of that name that is not an object is removed and replaced by a new, empty
     * object.
     */
    fun forceObj(name: String): OflObject {
        val item = find(name)
        if (item != null) {
            if (item is OflObject) return item
            remove(item)
        }
        // Named before it is added, so add replaces no unnamed child.
        return add(OflObject().also { it.name = name }) as OflObject
    }
    fun forceArr(name: String): OflArray {
        var result = find(name)
        // An item that is not an array is replaced by add, as forceObj does.
        if (result !is OflArray) {
            result = add(OflArray().also { it.name = name })
        }
        return result as OflArray
    }

    fun forEachObj(name: String = "*", recursive: Boolean = false, code: (OflObject) -> Unit) {
        forEach(name, recursive) { if (it is OflObject) code(it) }
    }
    fun forEachProp(name: String = "*", recursive: Boolean = false, code: (OflProperty) -> Unit) {
        forEach(name, recursive) { if (it is OflProperty) code(it) }
    }
    /**
     * "*" matches every child. When recursive, nested objects are searched even if their own name
     * does not match.
     */
    fun forEach(name: String = "*", recursive: Boolean = false, code: (OflItem) -> Unit) {
        for (it in children) {
            if ((name == "*") || it.name.same(name))
                code(it)
            if (recursive && it is OflObject) it.forEach(name, true, code)
        }
    }

    operator fun invoke(index: Int): OflItem {
        return children[index]
    }
    /**
     * Throws ClassCastException when the child at that index is not an object.
     */
    operator fun get(index: Int): OflObject {
        return children[index] as OflObject
    }
    operator fun invoke(name: String, recursive: OflRecursive = OflRecursive.None): OflItem {
        return find(name, recursive).mustBeFound(path.dot + name)
    }

    // Resolves a dotted path such as "a.b.c" through nested objects
    fun getOrNull(name: String, recursive: OflRecursive = OflRecursive.None): OflItem? {
        // An exact name match is tried first, so a child literally named "a.b" wins over the
        // nested path.
        val item = find(name)
        if (item != null) return item
        val parts = splitPath(name)
        // Only the first segment uses the recursive mode. Each middle segment must be a direct
        // child object, so "a.b.c" needs a, then object b inside a, then c inside b.
        var result = find(parts.first(), recursive)?: return null
        if (parts.size == 1) return result
        if (result !is OflObject) return null
        // With two parts the range 1..0 is empty, and the last part is looked up directly in the
        // first.
        for (i in 1..parts.size - 2) {
            result = (result as OflObject).find(parts[i]) as? OflObject ?: return null
        }
        return result.find(parts.last())
    }
    operator fun get(name: String, default: String? = null): String  = getOrNull(name)?.value.default { default.mustBeFound(path.dot + name) }
    fun contains(name: String): Boolean {
        return find(name, OflRecursive.None) != null
    }
    /**
     * Each segment but the last is created as an object where needed, so "db.host" = "x" gives
     * object db holding property host = x. Any existing item under the last name is replaced.
     */
    operator fun set(name: String, value: String) {
        val parts = splitPath(name)
        var obj = this
        for (i in 0..parts.size - 2) {
            obj = obj.forceObj(parts[i])
        }
        obj.remove(obj.find(parts.last()))
        obj.add(OflProperty().apply{
            this.name = parts.last()
            this.value = value
        })
    }

    fun remove(item: OflItem?) {
        item?.let { children.remove(it)}
    }
    /**
     * Any same-named child is removed, and the new property is appended at the end.
     */
    open fun add(name: String, value: String): OflProperty {
        remove(find(name))
        return OflProperty(name, value).also {it.parent = this; children.add(it) }
    }
    open fun add(item: OflItem): OflItem {
        remove(find(item.name))
        // An item that already has a parent is cloned, so it stays in its old tree. The method
        // returns the attached item, the copy where there is one.
        val newItem = if (item.parent == null) item else item.clone
        newItem.parent = this
        children.add(newItem)
        return newItem
    }
    /**
     * Unlike add, this refuses a duplicate name and attaches the item itself without cloning it,
     * even if it already has a parent.
     */
    open fun put(item: OflItem) {
        if (!find(item.name).isNull)
            throw OFLError("[${path default "Root" }.${item.name}] Duplicate property")
        item.parent = this
        children.add(item)
    }
    /**
     * The value is cloned, so its own name and tree stay untouched. The clone has no parent yet,
     * so add attaches it without cloning again.
     */
    operator fun set(name: String, value: OflItem) {
        val item = value.clone
        item.name = name
        add(item)
    }
    operator fun <T>set(name: String, value: T) {
        set(name, value.toString())
    }
    /**
     * The name is lowered with low before both the check and the set.
     */
    fun <T>setDefault(name: String, value: T) {
        val n = name.low
        if (!contains(n))
            set(n, value)
    }
    /**
     * Both sides' children are cloned into a new OFL. On a shared name the right-hand item wins,
     * because add replaces.
     */
    operator fun plus(value: OflObject): OFL {
        val result = OFL()
        items.forEach { result.add(it) }
        value.items.forEach {result.add(it)}
        return result
    }
    /**
     * Every item in vars already has a parent, so add attaches clones.
     */
    operator fun plusAssign(vars: OflObject) {
        vars.forEach { add(it) }
    }
    operator fun plusAssign(vars: Map<String, String>) {
        vars.forEach { this[it.key] = it.value}
    }

    private fun splitPath(path: String): List<String> {
        return path.split('.')
    }

    /**
     * Reading gives the children's text, joined by newlines.
     */
    override var value: String = ""
        get() = childStr

}
