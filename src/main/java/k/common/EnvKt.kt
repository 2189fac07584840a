/*
 * Reads KEY=VALUE lines into a new OFL, splitting at the first '=' and trimming both sides.
 */
@file:JvmName("EnvKt")

package k.common

import java.io.File

import k.ofl.OFL

fun env(path: String) = OFL().apply {
    File(path).text.default("").lines()
        .associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
        .forEach { (key, value) -> add(key, value) }
}
