/*
 * Poll interval in milliseconds for the waiting loops in Cache, passed to Thread.sleep.
 */
package k.common

const val step = 10L
