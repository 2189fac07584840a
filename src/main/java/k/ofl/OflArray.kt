/*
 * Ordered OFL container delimited by brackets whose elements are unnamed. find always returns
 * null, so names are never resolved inside it.
 */
package k.ofl

import k.common.str

class OflArray : OflObject() {
    override val startChar: Char = '['
    override val finishChar: Char = ']'

    override val clone: OflItem get() = doClone(OflArray())
    override fun find(name: String, recursive: OflRecursive): OflItem? = null

    fun add(value: Any): OflItem = add(OflProperty("", value.str))

    override fun add(item: OflItem): OflItem {
        // An item that already has a parent is cloned so its original tree keeps it, while an
        // orphan is adopted directly. put, by contrast, reassigns the parent without cloning.
        return (if (item.parent == null) item else item.clone).apply {
            parent = this@OflArray
            children += this
        }
    }

    override fun add(name: String, value: String) = OflProperty(name, value)
            .apply {
                parent = this@OflArray
                children += this
            }

    override fun put(item: OflItem) {
        children += item.apply { parent = this@OflArray }
    }

    operator fun plusAssign(value: Any) {
        this.add(value)
    }

    val asObject: OflObject
        @Throws(OFLError::class)
        get() = if (count == 1) get(0) else throw OFLError("No data available")
}
