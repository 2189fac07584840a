/*
 * Exercises the file helpers in the temp folder. force makes nested folders and forEachFile walks
 * a tree. useFile and useTmpFile delete their file even when the block fails, and Resources lists
 * class-path folders and jars.
 */
package k.common

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import k.tests.mustTrowHere
import org.testng.Assert.assertEquals
import org.testng.Assert.assertFalse
import org.testng.Assert.assertNull
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

class FilesTest {
    @Test
    fun walksAndForcesFolders() {
        // The folder is named by ID and is removed at the end of the test.
        val root = File(System.getProperty("java.io.tmpdir"), ID)
        File(root, "sub/deeper").force()
        File(root, "one.txt").writeText("1")
        File(root, "sub/deeper/two.txt").writeText("2")
        val seen = mutableMapOf<String, String>()
        forEachFile(root.path) { name, stream -> seen[File(name).name] = stream.use { it.readBytes().decodeToString() } }
        assertEquals(seen, mapOf("one.txt" to "1", "two.txt" to "2"))
        // files and dirs see only direct children, while fileTree descends and counts 2.
        assertEquals(root.files.map { it.name }, listOf("one.txt"))
        assertEquals(root.dirs.map { it.name }, listOf("sub"))
        assertEquals(root.fileTree.size, 2)
        assertEquals(File(root, "one.txt").text, "1")
        // text gives null for a missing file instead of throwing.
        assertNull(File(root, "none").text)
        assertEquals(forceDir(root.path), root.canonicalFile)
        assertTrue(root.deleteRecursively())
    }

    @Test
    fun removesUsedFiles() {
        val name = File(System.getProperty("java.io.tmpdir"), ID).path
        // The file is deleted even though the block throws, and the exception still reaches the
        // caller.
        Exception("boom").mustTrowHere { useFile(name) { File(it).writeText("x"); throw Exception("boom") } }
        assertFalse(File(name).exists())
        val used = useTmpFile { it.writeText("y"); it }
        assertFalse(used.exists())
    }

    @Test
    fun listsResources() {
        val resources = Resources("sample")
        assertEquals(resources.names.sorted(), listOf("a.txt", "sub/b.txt"))
        assertTrue(resources.fullNames.all { File(it).exists() }, resources.fullNames.joinToString())
        assertTrue(isResourceExists("sample/a.txt"))
        assertEquals(resource("sample/sub/b.txt").use { it.readBytes().decodeToString() }, "second\n")
        CheckError(".*not found").mustTrowHere { resource("sample/none.txt") }
        NotFoundError(".*\"missing\" was not found.*").mustTrowHere { Resources("missing") }
        // A blank folder name counts as not specified.
        NotSpecifiedError("Resources directory").mustTrowHere { Resources(" ") }
        val jar = File(System.getProperty("java.io.tmpdir"), "$ID.jar")
        ZipOutputStream(jar.outputStream()).use { it.putNextEntry(ZipEntry("c.txt")) }
        // Reading the same jar twice gives the same names both times.
        repeat(2) { assertEquals(RootPath(jar.toURI()).names.toList(), listOf("c.txt")) }
        assertTrue(jar.delete())
    }
}
