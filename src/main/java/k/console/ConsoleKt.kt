/*
 * Declares a six-space string constant, compiled into a Java class named ConsoleKt.
 */
@file:JvmName("ConsoleKt")

package k.console

const val resultOffset: String = "      "
