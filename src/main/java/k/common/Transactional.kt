/*
 * Wraps code between startTransaction and commit, rolling back and rethrowing on any Throwable.
 */
package k.common

interface Transactional {

	fun startTransaction()

	fun commit()

	fun rollback()

	fun <R> transaction(code: () -> R): Unit = try {
		startTransaction()
		code()
		commit()
	} catch (t: Throwable) {
		rollback()
		throw t
	}
}
