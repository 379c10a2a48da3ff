/*
 * Small checks of library helpers. ThrowableSuppressor adds the second throwable to the first
 * one's suppressed list. fileExtension gives the text after the name's last dot, or an empty
 * string when the name has no dot. Callback.EMPTY.execute() returns without error.
 */
package compat

import compat.suppression.ThrowableSuppressor
import core.Callback
import fileutils.fileExtension
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException

// Robolectric, not plain JUnit: ThrowableSuppressor reads android.os.Build reflectively, and off the
// sandbox that class fails to initialise in the JVM's own class loader, breaking every later
// Robolectric test in the same run.
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {

    @Before
    fun setUp() = TestHost.reset()

    @Test
    fun suppressedExceptionIsAddedToTheCause() {
        val cause = IllegalStateException("cause")
        val second = IOException("second")
        // ThrowableSuppressor is only created through an anonymous subclass.
        object : ThrowableSuppressor() {}.addSuppressed(cause, second)
        assertEquals(listOf(second), cause.suppressed.toList())
    }

    @Test
    fun fileExtensionAndNoOpCallback() {
        assertEquals("gz", File("a.tar.gz").fileExtension())
        assertEquals("", File("README").fileExtension())
        // The dot in the parent folder "dir.d" does not count; only the file name "README" is
        // used, so the result is empty.
        assertEquals("", File("dir.d/README").fileExtension())
        Callback.EMPTY.execute()
    }
}
