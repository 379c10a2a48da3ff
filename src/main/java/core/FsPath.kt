/*
 * Wraps a relative path string; parent() uses java.io.File to drop the last name.
 */
package core

import java.io.File

/**
 * A path inside a FileStore, relative to its root, e.g. "a/b/c".
 */
class FsPath(private val path: String) {
    // "a/b/c" gives "a/b"; a single name or the root gives null.
    fun parent(): FsPath? = File(path).parent?.let { FsPath(it) }

    override fun toString(): String = path
}
