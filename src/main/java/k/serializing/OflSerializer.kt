/*
 * Serializer backend that writes into an OflObject, marking itself NamedItems so lists of objects
 * become key-named child blocks.
 */
package k.serializing

import k.ofl.OflArray
import k.ofl.OflItem
import k.ofl.OflObject

class OflSerializer : Serializer<OflObject>(), NamedItems {
    override fun getObj(root: OflObject, path: String): OflObject = root.forceObj(path)
    override fun getList(root: OflObject, path: String): OflArray = root.forceArr(path)
    override fun setValue(obj: OflObject, name: String, value: String) {
        obj.add(name, value)
    }
    /**
     * Only non-empty OflObject values are cloned in as native blocks, renamed to the field name.
     */
    override fun isNativeValue(value: Any) = value is OflObject && value.items.isNotEmpty()
    override fun setNativeValue(name: String, obj: OflObject, value: Any) {
        obj.add((value as OflObject).clone.apply { this.name = name })
    }
}
