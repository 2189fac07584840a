/*
 * Root configuration tree that merges settings from bundled resources, an external
 * application.ofl, environment variables, system properties and command-line arguments.
 * loadConfiguration applies these sources in a fixed order and records each load in initLog.
 * onApplicationStart adds the arguments, loads the constant resource, then prints the title, the
 * version and finally the collected initLog at debug level. initLog is only non-empty there if
 * loadConfiguration ran on the same instance first.
 */
package k.ofl

import java.io.File
import k.common.MsgType
import k.common.appConfig
import k.common.n
import k.common.isResourceExists
import k.common.msg
import k.common.resource
import k.common.stage
import k.common.str
import k.ofl.parse.OflParser
import k.stream.text

class OFL : OflObject {
    companion object {
        val EMPTY = OFL()
    }

    constructor()

    constructor(str: String) : this() {
        parse(str)
    }

    private var initLog = ""

    fun onApplicationStart(args: Array<String>, appTitle: String) = apply {
        stage("Parse command line") {
            var index = 0
            args.map { it.trim() }
                    .filter { it.isNotBlank() }
                    .forEach { arg ->
                        if (arg[0] == '-' || arg[0] == '/') {
                            // For example, -out="a.txt" becomes out = a.txt and /v becomes v =
                            // true. An option with more than one '=' splits into three or more
                            // parts and is dropped.
                            val splittedArg = arg.drop(1).split('=')
                            @Suppress("REDUNDANT_ELSE_IN_WHEN")
                            when (splittedArg.size) {
                                1 -> set(splittedArg[0], true)
                                2 -> set(splittedArg[0], splittedArg[1].trim('"', '\''))
                                else -> {
                                }
                            }
                        } else {
                            // Positional arguments are stored by their 0-based order among
                            // non-option arguments, so the second one is stored under "1".
                            this[index.toString()] = arg.trim('"', '\'')
                            index++
                        }
                    }
        }
        loadCfgResource("application-const.ofl")

        msg(appTitle, MsgType.BlueText)
        msg(" ${appConfig["ImplementationVersion"]}".n.n)
        msg(initLog, MsgType.Debug)
    }

    fun loadConfiguration() = apply {
        val mainCfg = "application.ofl"
        (arrayOf(mainCfg, "application-lib.ofl", "application-test.ofl"))
                .forEach(::loadCfgResource)
        if (File(mainCfg).exists()) {
            this += OFL(File(mainCfg).readText())
            initLog += "External configuration loaded".n
        }
        this += System.getenv()
        initLog += "Environment configuration loaded".n
        System.getProperties().forEach { this[it.key.str] = it.value.str }
        initLog += "System configuration loaded".n
        // The constant resource is merged again after the external, environment and system
        // sources.
        loadCfgResource("application-const.ofl")
        this["ImplementationVersion"] = OFL::class.java.`package`.implementationVersion ?: "[debug version]"
    }


    private fun loadCfgResource(name: String) {
        if (isResourceExists(name)) {
            this += OFL(resource(name).text)
            initLog += "Internal configuration loaded".n
        }
    }

    override val level: Int get() = 0

    private fun parse(str: String) {
        clear()
        OflParser(str, this)
    }

    override val str: String get() = childStr
    override fun fmt(offset: String, alignPos: Int): String = childFmt(offset).trim()
    override val json: String get() = "{\n$childJson}"
}
