/*
 * Checks how Utf8 turns a code-point count into a char index, returns -1 for malformed or
 * disallowed input, and copies byte ranges into a ByteSink.
 */
package util.io

import core.ByteSeq
import core.ByteSink
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import util.io.Utf8.writeSegmentTo

class Utf8Test {

    /**
     * toByte wraps values above 127 to negatives, so the bytes can be written as unsigned hex.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun charIndexOfNthCodePoint() {
        // "aé€😀b": 1 + 2 + 3 + 4 + 1 bytes, 1 + 1 + 1 + 2 + 1 chars.
        val text = "aé€😀b".toByteArray(Charsets.UTF_8)
        // The emoji's surrogate pair fills chars 3 and 4, so n = 4 gives 5. n = 5 and n = 6 reach
        // the end and give the full length, 6.
        assertEquals(listOf(0, 1, 2, 3, 5, 6, 6), (0..6).map { Utf8.utf8ToCharIndex(text, it) })
        // Line breaks are allowed controls; bytes past the limit are not looked at.
        assertEquals(3, Utf8.utf8ToCharIndex("a\r\nb".toByteArray(), 3))
        // With limit 1 the truncated lead byte is never read, so these bytes give 1 here but -1 in
        // the next test.
        assertEquals(1, Utf8.utf8ToCharIndex(bytes(0x61, 0xC3), 1))
    }

    @Test
    fun malformedOrDisallowedGivesMinusOne() {
        val bad = mapOf(
            "truncated 2-byte" to bytes(0x61, 0xC3),
            "truncated 4-byte" to bytes(0xF0, 0x9F, 0x98),
            "bad continuation" to bytes(0xC3, 0x41),
            "bad 3rd byte" to bytes(0xE2, 0x82, 0x41),
            "bad 4th byte" to bytes(0xF0, 0x9F, 0x98, 0x41),
            "stray continuation" to bytes(0x80),
            "5-byte lead" to bytes(0xF8, 0x80, 0x80, 0x80, 0x80),
            "overlong 2-byte" to bytes(0xC0, 0x80),
            "overlong 3-byte" to bytes(0xE0, 0x80, 0xAF),
            "overlong 4-byte" to bytes(0xF0, 0x80, 0x80, 0xAF),
            "surrogate" to bytes(0xED, 0xA0, 0x80),
            "above U+10FFFF" to bytes(0xF4, 0x90, 0x80, 0x80),
            "ASCII control" to bytes(0x61, 0x09),
            "DEL" to bytes(0x7F),
            "C1 control" to bytes(0xC2, 0x85),
            "U+FFFD" to bytes(0xEF, 0xBF, 0xBD),
        )
        bad.forEach { (name, utf8) -> assertEquals(name, -1, Utf8.utf8ToCharIndex(utf8, 5)) }
    }

    @Test
    fun writeSegmentCopiesTheBytesIntoTheSink() {
        val sink = ByteSink()
        // The arguments are offset, then length: "hello" from 1 for 3 appends "ell", and "xyz"
        // from 2 for 1 appends "z".
        ByteSeq("hello".toByteArray()).writeSegmentTo(sink, 1, 3)
        ByteSeq("xyz".toByteArray()).writeSegmentTo(sink, 2, 1)
        assertArrayEquals("ellz".toByteArray(), sink.toByteArray())
    }
}
