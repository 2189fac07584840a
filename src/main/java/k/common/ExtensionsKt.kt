/*
 * Discovers extension classes by scanning the code location of a reference object, either a jar's
 * entries or a class directory's file tree, and loading the class names that match; extensions()
 * builds a lookup of them for a root type.
 */
@file:JvmName("ExtensionsKt")

package k.common

import java.io.File
import java.net.URLDecoder
import java.util.jar.JarFile

const val namePrefix = "EXTENSION"
const val namePrefix_ = "${namePrefix}_"
const val Unnamed = "Unnamed"
private const val CLASS_EXTENSIONS = "CLASS"
internal val engines by lazy { appConfig.forceObj("Engines") }
/**
 * Decoded Windows file URLs begin with a slash before the drive letter, so that slash is trimmed.
 */
private val Any.jarPath get() = URLDecoder.decode(javaClass.protectionDomain.codeSource.location.path, "UTF-8").trimEnd(
		'/',
		'\\').let { if (isWindows) it.trimStart('/') else it }
// Entry names of the jar holding this object's class, or file paths relative to its class directory
private val Any.jarEntries get() = jarPath.let { path -> if (path.endsWith(".jar", true)) JarFile(path).use { jar -> jar.entries().asSequence().filter { !it.isDirectory }.map { it.str }.toList() } else File(path).fileTree.map { it.str.substring(path.length + 1) } }

internal val Any.extensionClasses
	get() = jarEntries.filter {
		// So k/x/EXTENSION_A.class passes, but EXTENSION_A$B.class and EXTENSION_AKt.class are
		// skipped.
		it.endsWith(CLASS_EXTENSIONS, true) && it.contains(namePrefix, true) && !it.contains("\$") && !it.substringBeforeLast('.').endsWith("Kt")
	}.map { it.minus(".$CLASS_EXTENSIONS").replace("\\", ".").replace("/", ".") }.mapNotNull { Class.forName(it) }

inline fun <reified T : Any> extensions() = Extensions(object {}, T::class.java)
