/*
 * Wraps a byte array without copying, so writes through bytes() change the sequence itself.
 */
package core

/**
 * A fixed sequence of bytes. bytes() hands out the backing array itself, so callers index into
 * it directly.
 */
class ByteSeq(private val data: ByteArray) {
    fun bytes(): ByteArray = data
}
