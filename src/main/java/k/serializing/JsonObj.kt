/*
 * Writes JSON text step by step into a shared StringBuilder and keeps the closing characters of
 * open brackets on a shared stack. Each write first closes brackets down to the given nesting
 * level, then adds a comma unless it directly follows an opening bracket. An optional quoted name
 * comes next. The list and obj properties must be assigned before start or close runs.
 */
package k.serializing

import java.util.Stack

import kotlin.text.contains
import kotlin.text.last

open class JsonObj(val builder: StringBuilder, val stack: Stack<Char>) {

    open val startChar: Char
        get() = '{'

    open val finishChar: Char
        get() = '}'

    lateinit var list: JsonObj
    lateinit var obj: JsonObj

    /**
     * Digits with at most one '.'. For example "1.5" passes, while "1.2.3", "1,5" and "1e5" fail
     * and get quoted.
     */
    private fun isNumber(value: String): Boolean {
        var dotCount = 0
        value.forEach {
            when (it) {
                '0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9' -> {

                }

                '.' -> {
                    dotCount++
                }

                else -> return false
            }
        }

        return dotCount < 2
    }

    fun setValue(name: String, value: String, level: Int) {
        start(name, level)

        // A value stays bare only if it starts with a digit and passes isNumber, or is exactly
        // true, false or null; "12" stays 12, while "12a" and "trueish" are quoted.
        val quoted = when (value.firstOrNull()) {
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9' -> {
                !isNumber(value)
            }

            't' -> {
                value != "true"
            }

            'f' -> {
                value != "false"
            }

            'n' -> {
                value != "null"
            }

            else -> true
        }

        if (quoted) {
            builder.append('"')
        }

        builder.appendEscaped(value)

        if (quoted) {
            builder.append('"')
        }
    }

    private fun divide() {
        // This skips the comma after an opening bracket, so the first member of an object or array
        // gets none.
        if (builder.last() !in "{[") {
            builder.append(divider)
        }
    }

    private fun start(name: String, level: Int) {
        // Closing comes first, so a field written at level 1 after a nested object ends that
        // object before its comma.
        close(level)
        divide()
        if (name.isNotEmpty()) {
            builder.append("\"${name}\":")
        }
    }

    fun startObj(name: String, level: Int) {
        start(name, level)
        builder.append(startChar)
        // The matching closer is pushed so that close can emit it later, which keeps the stack
        // size equal to the nesting depth.
        stack.push(finishChar)
    }

    fun close(level: Int) {
        // Uses the shared obj's stack and builder. For example, level 0 with '}' pushed and then
        // ']' appends "]}".
        while (obj.stack.size > level) {
            obj.builder.append(obj.stack.pop())
        }
    }
}

/**
 * Appends the text with JSON escapes for quotes, backslashes and control characters.
 */
fun StringBuilder.appendEscaped(value: String) = apply {
    value.forEach {
        when (it) {
            '"' -> append("\\\"")
            '\\' -> append("\\\\")
            '\b' -> append("\\b")
            '\u000C' -> append("\\f")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            else -> {
                if (it.code in 0x0..0x1F || it.code in 0x7F..0x9F) {
                    append(String.format("\\u%04X", it.code))
                } else {
                    append(it)
                }
            }
        }
    }
}
