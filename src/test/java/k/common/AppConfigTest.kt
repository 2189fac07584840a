/*
 * Checks that appConfig merges its sources, that env parses a key=value file, and that
 * OFL.onApplicationStart turns command-line words into settings.
 */
package k.common

import k.ofl.OFL
import org.testng.Assert.assertEquals
import org.testng.annotations.Test

class AppConfigTest {
    @Test
    fun loadsEverySource() {
        assertEquals(appConfig.get("Sample.greeting"), "hello")
        assertEquals(appConfig["K_TEST_ENV"], "from-env")
        assertEquals(appConfig.get("k.test.property"), "from-property")
        // application-const.ofl is read last, so a system property cannot change it
        assertEquals(appConfig["mode"], "fixed")
        assertEquals(appConfig["ImplementationVersion"], "[debug version]")
    }

    @Test
    fun readsEnvFile() = useTmpFile { file ->
        file.writeText("A=1\nB = two words\nC=x=y")
        // Only the first '=' splits a line and spaces around it are trimmed, so C=x=y gives x=y.
        val values = env(file.path)
        assertEquals(values["A"], "1")
        assertEquals(values["B"], "two words")
        assertEquals(values["C"], "x=y")
    }

    @Test
    fun takesCommandLine() {
        // Dash words become flags or key=value pairs, and other words are numbered from 0 with
        // quotes removed; the blank word takes no number, so 'b c' becomes entry 1.
        val cfg = OFL().onApplicationStart(arrayOf("-verbose", "-port=80", "file.txt", "-mode=cli", " ", "'b c'"), "App")
        assertEquals(cfg["verbose"], "true")
        assertEquals(cfg["port"], "80")
        assertEquals(cfg["0"], "file.txt")
        assertEquals(cfg["1"], "b c")
        assertEquals(cfg["mode"], "fixed")
    }
}
