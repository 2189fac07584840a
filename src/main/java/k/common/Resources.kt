package k.common

class Resources(dir: String): RootPath(
    JustObject::class.java.classLoader.run {
        /**
         * A blank directory name is rejected before lookup.
         */
        val last = if(dir.isBlank()) throw NotSpecifiedError("Resources directory")
        else dir
        getResource(last)?.toURI().mustBeFound("Resources directory \"$last\" was not found")
    }
)
