/*
 * Keeps a tree of log entries, each with a message, optional details, a status, a start time, a
 * duration and a list of children capped at capacity. post adds a child, prints it at once, raises
 * the status of this item and its ancestors, and drops the oldest child when over the cap.
 * rootStage and stage run a block inside a timed child item and record a thrown error as a child
 * of that item instead of rethrowing it. Status otherwise only moves up, except through
 * updateStatus. toString and json render the whole subtree recursively. Only the secondary
 * constructor sets context, so post, stage and json need an item built that way.
 */
package k.common

import java.util.Date
import java.util.LinkedList

import k.serializing.Hide
import k.serializing.Optional
import k.serializing.appendEscaped

open class LogItem(

    val message: String,
    @Optional
    val details: String,
    status: LogStatus,
    val time: Long,
    duration: Long,
    val items: LinkedList<LogItem>,
) {
    /**
     * The setter is private; status changes only through propagateStatus, updateStatus or the
     * direct write in rootStageInt.
     */
    var status: LogStatus = status
        private set

    var duration: Long = duration
        private set

    /**
     * Each child made by post gets this value, so one cap applies to the whole subtree below it.
     */
    @Hide
    var capacity: Short = defaultLogCapacity

    @Hide
    private var parent: LogItem? = null

    @Hide
    private lateinit var context: LogContext

    constructor(
        parent: LogItem?,
        context: LogContext,
        message: String,
        details: String,
        status: LogStatus,
        capacity: Short,
        duration: Long,
    ) :
            this(
                message, details, status, System.currentTimeMillis(), duration, LinkedList()
            ) {
        this.parent = parent
        this.context = context
        this.capacity = capacity
    }


    /**
     * Enum order decides severity, from Stage up to FatalError. The climb stops at the first
     * ancestor already at or above the new status: a Warning under a Success parent whose parent
     * is Error changes only the parent.
     */
    private fun propagateStatus(status: LogStatus) {
        if (this.status < status) {
            this.status = status
            parent?.propagateStatus(status)
        }
    }

    /**
     * Takes the highest of the children's recomputed statuses, so unlike propagateStatus it can
     * lower this item. With no children the current status is kept.
     */
    fun updateStatus(): LogStatus {
        status = context.sync.read { items.maxOfOrNull { it.updateStatus() } } ?: status

        return status
    }

    /**
     * A root gives 1 + -1 = 0, a child 1, a grandchild 2. This drives the indent in prefixStr.
     */
    val level: Int
        get() = 1 + (parent?.level ?: -1)

    fun post(message: String, status: LogStatus = LogStatus.Info, details: String = ""): LogItem {
        val item = LogItem(this, context, message, details, status, capacity, 0L)
        // The line is printed before the lock is taken and before the status moves up.
        msg(item.toString().n, status.type)
        context.sync {
            propagateStatus(status)
            this.items.add(item)

            // Only one item was added, so at most one is removed: a capacity of 3 keeps the newest
            // 3.
            if (this.items.size > capacity) this.items.removeFirst()
        }
        return item
    }

    /**
     * Merges the other item's children rather than the item itself, but its own status is still
     * pushed up.
     */
    operator fun plusAssign(value: LogItem) {
        context.sync {
            propagateStatus(value.status)

            items.addAll(value.items)
            while (items.size > capacity) {
                items.removeFirst()
            }
        }

    }

    /**
     * Runs the blocks in order. The first throw is logged as an Error without a stack trace, and
     * the remaining blocks are skipped.
     */
    fun catch(vararg code: () -> Unit) {
        for (it in code) {
            try {
                it()
            } catch (e: Throwable) {
                post(e.str, LogStatus.Error)
                return
            }
        }
    }

    fun catch(code: () -> Unit) = try {
        code()
    } catch (e: Throwable) {
        post(e.str, LogStatus.Error, e.fmtStackTrace)
    }


    fun <T> catch(code: () -> T, default: T): T = try {
        code()
    } catch (e: Throwable) {
        post(e.str, LogStatus.Error, e.fmtStackTrace)
        default
    }


    fun <T> rootStage(desc: String, failStatus: LogStatus = LogStatus.FatalError, code: LogItem.() -> T): T? =
        rootStageInt(desc, { null }, failStatus, code)

    /**
     * The !! throws if default returns null.
     */
    fun <T> rootStage(desc: String, default: (Throwable) -> T, failStatus: LogStatus = LogStatus.FatalError, code: LogItem.() -> T): T =
        rootStageInt(desc, default, failStatus, code)!!

    // Runs code in a child stage item, records its duration and logs any failure with failStatus
    private inline fun <T> rootStageInt(desc: String, default: (Throwable) -> T, failStatus: LogStatus = LogStatus.FatalError, code: LogItem.() -> T): T {
        val log = post(desc, LogStatus.Stage)
        // Set straight after post has pushed Stage up, so the stage item starts at Success and
        // only failures under it can raise it.
        log.status = LogStatus.Success

        val start = System.nanoTime()
        return try {
            val res = log.code()
            // Duration is in nanoseconds, while time is in epoch milliseconds.
            log.duration = System.nanoTime() - start
            res
        } catch (e: Throwable) {
            log.duration = System.nanoTime() - start

            // Posting under the stage raises it and its ancestors to failStatus. With FatalError,
            // later stage calls on those items return null.
            log.post(e.str, failStatus, e.fmtStackTrace)
            default(e)
        }
    }

    /**
     * Skips the block entirely once this item's status has canContinue false, which is only
     * FatalError.
     */
    fun <T> stage(desc: String, failStatus: LogStatus = LogStatus.FatalError, code: LogItem.() -> T): T? =
        if (status.canContinue) rootStage(desc, failStatus, code) else null

    fun <T> stage(desc: String, default: (Throwable) -> T, failStatus: LogStatus = LogStatus.FatalError, code: LogItem.() -> T): T? =
        if (status.canContinue) rootStage(desc, default, failStatus, code) else null

    /**
     * Walks depth-first and skips any child whose status isEnough, from Stage to Warning. It
     * returns the first failing descendant at the lowest depth it reaches, else this item if its
     * own status is Error or FatalError.
     */
    val firstError: LogItem?
        get() {
            val item = context.sync.read {
                for (i in items) {
                    val item = if (i.status.isEnough) null else i.firstError
                    if (item != null) return@read item
                }
                null
            }
            return item ?: if (status.isEnough) null else this
        }


    private val prefixStr get() = Date(time).asDateTimeStr + " " + ' '.pad(level * offset) + "[$status]" + ' '.pad(maxStatusLen - status.str.length)
    private val prefixSpace get() = ' '.pad(prefixStr.length + 1)

    override fun toString(): String = (
            prefixStr + " " + message + "\n" +
                    (prefixSpace and details.replace("\n", "\n" + prefixSpace)).merge("\n") +
                    items.joinToString("\n") { it.toString() }
            ).trimEnd()

    /**
     * The "details" key is left out when details is empty, and "items" when there are no children.
     */
    val json: String
        get() = context.sync.read {
            // Message and details are escaped, so quotes or newlines in them keep the output JSON.
            val childs =
                    items.isNotEmpty().accept { ",\"items\":[" + items.joinToString(",") { it.json } + "]" }

            "{\"msg\":\"${StringBuilder().appendEscaped(message)}\"" +
                    details.isNotEmpty().accept(",\"details\":\"${StringBuilder().appendEscaped(details)}\"") +
                    ",\"time\":$time" +
                    ",\"status\":\"$status\"" +
                    ",\"duration\":$duration" +
                    childs +
                    "}"
        }
}
