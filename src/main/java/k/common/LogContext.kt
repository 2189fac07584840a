/*
 * Each LogContext owns its own Sync instance, created with the context.
 */
package k.common

import k.parallels.Sync

class LogContext {
    val sync: Sync = Sync()
}
