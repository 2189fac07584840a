/*
 * Adapts the generic Serializer to JsonObj writers. Objects and lists open their brackets through
 * the root's shared obj or list writer at the current level, and values go through
 * JsonObj.setValue.
 */
package k.serializing

import k.common.notImplemented

class JsonSerializer : Serializer<JsonObj>() {

    override fun getObj(root: JsonObj, path: String): JsonObj {
        root.obj.startObj(path, level)
        return root.obj
    }

    override fun getList(root: JsonObj, path: String): JsonObj {
        root.list.startObj(path, level)
        return root.list
    }

    override fun setValue(obj: JsonObj, name: String, value: String) {
        obj.setValue(name, value, level)
    }

    override fun isNativeValue(value: Any): Boolean {
        return false
    }

    override fun setNativeValue(name: String, obj: JsonObj, value: Any) {
        notImplemented<JsonSerializer, Unit>()
    }
}
