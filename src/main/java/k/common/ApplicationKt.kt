/*
 * Configuration loaded by OFL on a background thread through future, and named appConfig.
 */
package k.common

import k.ofl.OFL

val appConfig by future { OFL().loadConfiguration().apply { name = "appConfig" } }
