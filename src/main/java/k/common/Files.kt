/*
 * Helpers for walking directory trees, creating directories, running code against a file that is
 * deleted afterwards, and listing a directory's children; the listing properties return null or
 * empty lists for absent paths.
 */
package k.common

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path

fun forEachFile(dir: String, code: (name: String, InputStream) -> Unit) {
    // Walks the whole tree, including subdirectories, and skips directories. It passes each
    // regular file's path string and a newly opened stream to code.
    Files.walk(Path.of(dir)).iterator().forEach { path -> if (Files.isRegularFile(path)) with (path.toString()) { code(this, FileInputStream(File(this))) } }
}

fun forceDir(dir: String): File = File(dir).force()

// Creates the directory (with parents) if it does not exist yet
fun File.force(): File = canonicalFile.absoluteFile.also {
    if (!it.exists()) it.mkdirs().orThrow("Failed to create $it")
}

// The file is deleted after the code has run
fun useFile(fileName: String, code: (String) -> Unit) {
    try {
        code(fileName)
    } finally {
        if (File(fileName).exists()) File(fileName).delete()
    }
}

fun <T> useTmpFile(code: (File) -> T): T {
    // The file is named by ID inside the JVM temp directory. The finally block deletes it even
    // when code throws.
    val file: File = File(System.getProperty("java.io.tmpdir") + "/" + ID)
    try {
        file.createNewFile()
        return code(file)
    } finally {
        if (file.exists()) file.delete()
    }
}

val File.text: String? get() = if (exists()) readText() else null

val File.dirs: List<File> get() = if (exists() && isDirectory()) listFiles()?.filter { it.isDirectory() } ?: listOf() else listOf()

val File.files: List<File> get() = if (exists() && isDirectory()) listFiles()?.filter { it.isFile() } ?: listOf() else listOf()

val File.fileTree: List<Path> get() = if (exists()) Files.walk(toPath()).filter { Files.isRegularFile(it) }.toList() else listOf()
