/*
 * Creates a directory together with its missing ancestors in a FileStore, and tests whether a path
 * exists.
 */
package util.io

import collect.RingDeque
import core.FileStore
import core.FsPath
import java.io.IOException

object FileUtils {
    fun FileStore.createDirectories(dir: FsPath, mustCreate: Boolean) {
        val pending = RingDeque<FsPath>()
        var current: FsPath? = dir
        while (current != null && !hasEntry(current)) {
            // addFirst puts ancestors before descendants: for a/b/c with only a present, pending
            // holds a/b then a/b/c, so each parent is created before its child.
            pending.addFirst(current)
            current = current.parent()
        }
        if (mustCreate && pending.isEmpty()) {
            throw IOException("$dir already exist.")
        }
        for (directory in pending) {
            createDirectory(directory)
        }
    }

    fun FileStore.exists(path: FsPath): Boolean = entryOrNull(path) != null
}
