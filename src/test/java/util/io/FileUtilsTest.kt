/*
 * Checks FileStore's directory creation and existence checks against a JUnit temporary folder,
 * which is deleted after each test.
 */
package util.io

import core.FileStore
import core.FsPath
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import util.io.FileUtils.createDirectories
import util.io.FileUtils.exists
import java.io.File
import java.io.IOException

class FileUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun createsParentsFirstAndMustCreateRejectsExisting() {
        val store = FileStore(tmp.root)
        // Ten levels: more than the deque holds before it grows.
        val deep = FsPath((1..10).joinToString("/") { "d$it" })
        store.createDirectories(deep, mustCreate = true)
        assertTrue(File(tmp.root, deep.toString()).isDirectory)
        assertTrue(store.exists(FsPath("d1")))
        // mustCreate rejects only an existing last directory: d1 already exists, yet d1/x/y is
        // still created.
        store.createDirectories(FsPath("d1/x/y"), mustCreate = true)
        assertTrue(store.exists(FsPath("d1/x/y")))

        store.createDirectories(deep, mustCreate = false)
        // The AssertionError is not an IOException, so it escapes the catch and fails the test.
        try {
            store.createDirectories(deep, mustCreate = true)
            throw AssertionError("no IOException for an existing dir")
        } catch (expected: IOException) {
        }
    }

    @Test
    fun existsIsTrueForFilesToo() {
        val store = FileStore(tmp.root)
        tmp.newFile("f.txt")
        assertTrue(store.exists(FsPath("f.txt")))
        assertFalse(store.exists(FsPath("missing")))
    }
}
