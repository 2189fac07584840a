package k.common

import java.net.URI
import java.nio.file.FileSystemAlreadyExistsException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.extension

open class RootPath(private var uri: URI) {
	private val rootPathStr: String
	private val basePath: Path

	init {
		basePath = Paths.get(uri).run {
			// A jar is opened as a zip file system, so its entries are listed from the archive
			// root "/". A jar opened before keeps its file system, which is used again.
			if (extension == "jar") {
				rootPathStr = "jar:$uri!/"
				uri = URI(rootPathStr)
				try {
					FileSystems.newFileSystem(uri, mapOf<String, Any>())
				} catch (e: FileSystemAlreadyExistsException) {
					FileSystems.getFileSystem(uri)
				}.getPath("/")
			} else {
				rootPathStr = uri.toString()
				Paths.get(uri)
			}
		}
	}

	val names
		get() = Files.walk(basePath)
			.filter { Files.isRegularFile(it) }
			.map { it.toUri().str.replace("///", "/") }
			.map { it.urlDecode }
			.map { it - rootPathStr.urlDecode }
			.map { it.trim('/') }
			.toList()
			.toTypedArray()

	val fullNames
		get() = names.map {
			"${basePath.str.replace('\\', '/')}/$it"
		}.toTypedArray()
}
