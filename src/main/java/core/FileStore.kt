/*
 * Maps relative paths onto files under a root directory and answers existence checks and
 * single-directory creation there.
 */
package core

import java.io.File
import java.io.IOException

/**
 * The entries under a real root directory; every FsPath is taken relative to root.
 */
class FileStore(private val root: File) {
    private fun fileOf(path: FsPath): File = File(root, path.toString())

    fun hasEntry(path: FsPath): Boolean = fileOf(path).exists()

    /**
     * The file or directory at path, or null when there is nothing there.
     */
    fun entryOrNull(path: FsPath): File? = fileOf(path).takeIf { it.exists() }

    // Creates this one directory only; its parent must already exist.
    fun createDirectory(path: FsPath) {
        // mkdir also returns false when the entry already exists, so creating the same directory
        // twice throws.
        if (!fileOf(path).mkdir()) {
            throw IOException("failed to create directory $path")
        }
    }
}
