/*
 * Checks that extensions<Engine>() finds the classes with the EXTENSION_ prefix and keys them
 * without it. Lookups ignore case and also accept aliases from the config.
 */
package k.common

import k.tests.mustTrowHere
import org.testng.Assert.assertEquals
import org.testng.Assert.assertFalse
import org.testng.Assert.assertTrue
import org.testng.annotations.Test

interface Engine : Descriptive {
    fun run(x: Int): Int
}

class EXTENSION_Double : Engine {
    override val desc = "twice the value"
    override fun run(x: Int) = x * 2
}

class EXTENSION_Square : Engine {
    override val desc = "the value squared"
    override fun run(x: Int) = x * x
}

class ExtensionsTest {
    @Test
    fun findsExtensionsByNameOrAlias() {
        val engines = extensions<Engine>()
        assertEquals(engines.keys, setOf("Double", "Square"))
        assertEquals(engines("double").run(3), 6)
        assertEquals(engines["Square"], EXTENSION_Square::class.java)
        // application-test.ofl: Engines { fast = Double }
        assertEquals(engines("fast").run(5), 10)
        assertTrue(engines.containsKey("Double") && "SQUARE" in engines)
        // Aliases resolve through invoke but are not keys, so containsKey is false for fast.
        assertFalse(engines.containsKey("fast"))
        assertEquals(engines.apply("Square") { it.run(4) }, 16)
        // apply returns null rather than throwing when the name is unknown.
        assertEquals(engines.apply("none") { it.run(4) }, null)
        assertEquals(engines.desc.lines().map { it.trimEnd() }.sorted(), listOf("Double     (twice the value)", "Square     (the value squared)"))
        // instances makes one object per key, so the two engines give 2*2 and 2*2, both 4.
        assertEquals(engines.instances.map { it.run(2) }.sorted(), listOf(4, 4))
        NotFoundError("Engine \"none\" not found").mustTrowHere { engines("none") }
    }
}
