/*
 * Runs a command line to completion and returns its trimmed output, and splits a command string
 * into arguments that respect single and double quotes.
 */
package k.common

import java.io.File

fun cmdLine(
    cmd: String,
    workDir: File? = null,
    timeout: Duration = 1.min,
    silent: Boolean = false,
): String {
    val process = ProcessRunner(cmd, workDir = workDir?.absolutePath default "")
    // wait is false on a non-zero exit; with silent set, whatever output was gathered is returned
    // instead of throwing.
    if(!process.wait(timeout) && !silent)
        error("Failed to execute command line: $cmd\n\nWith output:\n\n${process.output.trim()}")
    return process.output.trim()
}

val String.cmdParams: List<String> get() {
    val result = mutableListOf<String>()
    val builder = StringBuilder()
    var quoteChar: Char? = null
    var prevChar = ' '
    fun onParamFinished() = when {
        builder.isNotEmpty() -> {
            result += builder.toString()
            builder.clear()
        }
        else -> {}
    }
    forEach { char ->
        when {
            char.isWhitespace() ->
                if (quoteChar == null) onParamFinished()
                else builder.append(char)
            // A quote after a backslash is kept literally, as is the other quote kind inside a
            // quoted run; e.g. say "it's" yields say and it's, while an empty pair "" adds no
            // argument.
            char in "\"'" && prevChar != '\\' -> when {
                char == quoteChar -> {
                    onParamFinished()
                    quoteChar = null
                }
                quoteChar === null ->
                    quoteChar = char
                else -> builder.append(char)
            }
            char.isWhitespace() -> {}
            else -> builder.append(char)
        }
        prevChar = char
    }
    onParamFinished()
    return result
}
