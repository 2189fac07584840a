/*
 * Field marker: Serializer omits the field when its text equals value, or when it is an empty
 * collection or block.
 */
package k.serializing

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Optional(val value: String = "")
