/*
 * Wraps a reentrant read-write lock so that many readers or one writer run at a time. Writes go
 * through lock, tryLock and unLock or invoke, and reads through readLock, tryReadLock and
 * readUnLock or read. The block helpers unlock in a finally. The timed helpers call default when
 * the lock isn't acquired in time, and unless it is replaced, default throws TimeoutException.
 */
package k.parallels

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantReadWriteLock

import k.common.Duration

class Sync(fair: Boolean = false) {
    /**
     * When fair is true, waiting threads get the lock roughly in arrival order; when it is false,
     * a thread may take the lock ahead of others that are waiting.
     */
    private val locker = ReentrantReadWriteLock(fair)

    fun lock() {
        locker.writeLock().lock()
    }

    fun tryLock(timeOut: Duration): Boolean {
        return locker.writeLock().tryLock(timeOut.ms, TimeUnit.MILLISECONDS)
    }

    fun unLock() {
        locker.writeLock().unlock()
    }

    fun readLock() {
        locker.readLock().lock()
    }

    fun tryReadLock(timeOut: Duration): Boolean {
        return locker.readLock().tryLock(timeOut.ms, TimeUnit.MILLISECONDS)
    }

    fun readUnLock() {
        locker.readLock().unlock()
    }

    /**
     * Readers don't exclude each other but wait while another thread holds the write lock; the
     * thread that holds the write lock may also take the read lock, since the lock is reentrant.
     */
    inline fun <T> read(code: () -> T): T {
        readLock()
        return try {
            code()
        } finally {
            readUnLock()
        }
    }

    inline fun <T> read(
        timeOut: Duration,
        default: () -> T = {
            throw TimeoutException("Read timeout $timeOut exceed")
        },
        code: () -> T
    ): T {
        // default runs with no lock held, so it must not call readUnLock.
        return if (tryReadLock(timeOut)) {
            try {
                code()
            } finally {
                readUnLock()
            }
        } else default()
    }

    inline operator fun <T> invoke(code: () -> T): T {
        lock()
        return try {
            code()
        } finally {
            unLock()
        }
    }

    inline operator fun <T> invoke(
        timeOut: Duration,
        default: () -> T = {
            throw TimeoutException("Timeout $timeOut exceed")
        },
        code: () -> T
    ): T {
        return if (tryLock(timeOut)) {
            try {
                code()
            } finally {
                unLock()
            }
        } else default()
    }
}
