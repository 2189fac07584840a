/*
 * Roots a RootPath at a classpath directory, throwing when the name is blank or the class loader
 * cannot find it.
 */
package k.common

class Resources(dir: String): RootPath(
    JustObject::class.java.classLoader.run {
        val dirName = if(dir.isBlank()) throw NotSpecifiedError("Resources directory")
        else dir
        getResource(dirName)?.toURI().mustBeFound("Resources directory \"$dirName\" was not found")
    }
)
