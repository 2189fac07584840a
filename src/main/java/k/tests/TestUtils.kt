package k.tests

import k.common.className
import k.common.str
import org.testng.Assert

inline infix fun Throwable.mustTrowHere(code: () -> Unit) {
    try {
        code()
    }
    catch (e: Throwable) {
        // Subclasses of the receiver's exception class also pass.
        Assert.assertTrue(
            this::class.java.isAssignableFrom(e::class.java),
            "Invalid exception class: ${e.className}"
        )
        // The expected message is a regex matched against the whole getStr text; only on mismatch,
        // assertEquals reports both messages.
        if (Regex(this.message.str).matchEntire(e.str) == null) {
            Assert.assertEquals(e.message, this.message)
        }
        return
    }
    // Outside the try, so this failure is not caught and checked as the thrown exception.
    Assert.assertTrue(false, "Exception must be throw here!")
}
