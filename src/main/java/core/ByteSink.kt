/*
 * Collects slices of byte arrays in an in-memory stream that grows as needed, and hands back
 * copies of everything written.
 */
package core

import java.io.ByteArrayOutputStream

/**
 * Keeps every byte written to it, in order.
 */
class ByteSink {
    private val kept = ByteArrayOutputStream()

    // Copies byteCount bytes of source starting at offset; bad bounds throw
    // IndexOutOfBoundsException.
    fun write(source: ByteArray, offset: Int, byteCount: Int) {
        kept.write(source, offset, byteCount)
    }

    /**
     * A copy of everything written so far.
     */
    fun toByteArray(): ByteArray = kept.toByteArray()
}
