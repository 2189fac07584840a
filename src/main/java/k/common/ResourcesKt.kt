/*
 * Checks for and opens classpath resources through the same class loader that Resources uses,
 * throwing when a resource is missing.
 */
package k.common

import java.io.InputStream

fun isResourceExists(name: String) = JustObject::class.java.classLoader.getResource(name) != null

fun resource(name: String): InputStream = JustObject::class.java.classLoader.getResourceAsStream(name)
    .orThrow("Resources \"$name\" not found")
