/*
 * Starts computing a lazy value on a new named thread at once. The default synchronized lazy makes
 * early readers wait for the result.
 */
package k.common

import kotlin.concurrent.thread

fun <T : Any> future(desc: String = "Init val in ${Thread.currentThread().stackTrace[2].let { "${it.fileName?.str}:${it.lineNumber}" }}", initializer: () -> T): Lazy<T> {
    val lazyValue = lazy { initializer() }
    thread(name = desc) { stage(desc) { lazyValue.value } }
    return lazyValue
}
