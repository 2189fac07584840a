package k.tests

import k.common.getClassName
import k.common.getStr
import org.testng.Assert

inline infix fun Throwable.mustTrowHere(code: () -> Unit) {
    try {
        code()
        Assert.assertTrue(false, "Exception must be throw here!")
    }
    catch (e: Throwable) {
        // Subclasses of the receiver's exception class also pass.
        Assert.assertTrue(
            this::class.java.isAssignableFrom(e::class.java),
            "Invalid exception class: ${e.getClassName()}"
        )
        // The expected message is a regex matched against the whole getStr text; only on mismatch,
        // assertEquals reports both messages.
        if (Regex(this.message.getStr()).matchEntire(e.getStr()) == null) {
            Assert.assertEquals(e.message, this.message)
        }
    }
}
