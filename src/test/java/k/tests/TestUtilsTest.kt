/*
 * Checks `mustTrowHere`: the expected message is matched as a regex, and a subclass of the
 * expected class is accepted. The call fails with AssertionError when nothing is thrown, when the
 * class is wrong, or when the message does not match.
 */
package k.tests

import k.common.CheckError
import k.common.NotFoundError
import org.testng.Assert.assertThrows
import org.testng.annotations.Test

class TestUtilsTest {
    @Test
    fun mustTrowHereChecksClassAndMessage() {
        CheckError("bad .*").mustTrowHere { throw CheckError("bad value") }
        // NotFoundError passes where the base `k.common.Error` is expected.
        k.common.Error("x").mustTrowHere { throw NotFoundError("x") }
        assertThrows(AssertionError::class.java) { CheckError("x").mustTrowHere { } }
        // Even a pattern that matches everything fails when the block throws nothing.
        assertThrows(AssertionError::class.java) { Throwable(".*").mustTrowHere { } }
        assertThrows(AssertionError::class.java) { CheckError("x").mustTrowHere { throw NotFoundError("x") } }
        assertThrows(AssertionError::class.java) { CheckError("x").mustTrowHere { throw CheckError("y") } }
    }
}
