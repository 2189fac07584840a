/*
 * Starts an external process on construction, with stderr merged into stdout, and accumulates its
 * output as it becomes readable. Each read of output drains only the bytes already available, so
 * wait keeps reading it until the process ends. With a finite timeout, a watcher thread destroys
 * the child processes and then the process once the limit passes.
 */
package k.common

import java.io.File
import k.parallels.SMALL_PAUSE
import k.stream.text
import kotlin.concurrent.thread

@Suppress("MemberVisibilityCanBePrivate")
class ProcessRunner(
    commandLine: String,
    environmentVariables: Map<String, String> = emptyMap(),
    workDir: String = ""
) {
    private val process = ProcessBuilder(commandLine.cmdParams)
        .redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.PIPE)
        .apply {
            environment().putAll(environmentVariables)
            if(workDir.isNotBlank()) directory(File(workDir))
        }.start()

    var output = ""
        get() {
            try {
                if (process.inputStream.available() > 0)
                    // Reads only when bytes are available, so the getter does not block on a
                    // process that is still running.
                    field += process.inputStream.text
            } catch (e: Throwable) {
                when (e) {
                    is OutOfMemoryError -> throw e
                    is UninitializedPropertyAccessException -> throw e
                }
            }
            return field
        }
        private set

    val handle get() = process.toHandle()

    val exitCode get() = process.exitValue()

    val running get() = process.isAlive

    fun wait(timeout: Duration = Duration.INFINITE): Boolean {
        val timer = Timer()
        if(timeout != Duration.INFINITE) thread {
            while (running && timer.time < timeout) Thread.sleep(SMALL_PAUSE)
            process.children().forEach { it.destroy() }
            if (running) process.destroy()
        }
        while (running) output
        // True only after the process has ended with exit code 0.
        return !running && exitCode == 0
    }
}
