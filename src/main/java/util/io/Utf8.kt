package util.io

import core.ByteSeq
import core.ByteSink

object Utf8 {
    /**
     * Lower-case hex digits indexed by nibble value 0 to 15.
     */
    val HEX_DIGITS =
        charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    /**
     * Returns how many UTF-16 chars the first `codePointCount` code points of `utf8` take.
     * Returns -1 if a malformed sequence or a disallowed character comes before that point.
     */
    fun utf8ToCharIndex(utf8: ByteArray, codePointCount: Int): Int {
        return utf8ToCharIndex_impl(utf8, codePointCount)
    }

    private fun utf8ToCharIndex_impl(utf8: ByteArray, codePointLimit: Int): Int {
        var byteIndex = 0
        var charIndex = 0
        var codePointCount = 0
        val utf8Size = utf8.size
        while (byteIndex < utf8Size) {
            // Bytes are signed, so b0 >= 0 means a single-byte ASCII code point.
            val b0 = utf8[byteIndex].toInt()
            if (b0 >= 0) {
                // The limit is checked before each code point is consumed, so a limit of 0 returns
                // 0 and bytes past the limit are never validated.
                if (codePointCount == codePointLimit) {
                    return charIndex
                }
                codePointCount++
                if (b0 != '\n'.code && b0 != '\r'.code &&
                    (b0 >= 0 && b0 < 0x20 || b0 in 0x7f..0x9f) ||
                    b0 == 0xFFFD
                ) {
                    // We found a byte that is explicitly disallowed. We can stop
                    // our search here. The character is malformed.
                    return -1
                }
                charIndex += if (b0 < 0x10000) 1 else 2
                byteIndex++

                // Fast path: keep scanning consecutive ASCII bytes.
                while (byteIndex < utf8Size) {
                    val b1 = utf8[byteIndex].toInt()
                    if (b1 < 0) break

                    byteIndex++
                    if (codePointCount == codePointLimit) {
                        return charIndex
                    }
                    codePointCount++
                    if (b1 != '\n'.code && b1 != '\r'.code &&
                        (b1 >= 0 && b1 < 0x20 || b1 in 0x7f..0x9f) ||
                        b1 == 0xFFFD
                    ) {
                        // We found a byte that is explicitly disallowed. We can stop
                        // our search here. The character is malformed.
                        return -1
                    }
                    charIndex += if (b1 < 0x10000) 1 else 2
                }
            } else if (b0 shr 5 == -2) {
                val lastByteIndex = byteIndex + 1
                if (utf8Size <= lastByteIndex) {
                    // A truncated sequence at the end still succeeds when the limit was already
                    // reached.
                    return if (codePointCount == codePointLimit) charIndex else -1 // This character is malformed.
                }
                if (codePointCount == codePointLimit) {
                    return charIndex
                }
                codePointCount++
                val b1 = utf8[lastByteIndex].toInt()
                if (b1 and 0xc0 != 0x80) {
                    // Malformed UTF-8 detected. The character is malformed.
                    return -1
                }
                // The xor with 0xf80 cancels the sign-extended high bits. Example: C3 A9 gives
                // 0xFFFFF0C0 xor 0xFFFFFFA9 = 0xF69, then xor 0xF80 = 0xE9.
                val codePoint = b0 shl 6 xor b1 xor 0x00000f80
                // Rejects overlong two-byte encodings of ASCII.
                if (codePoint < 0x80) {
                    // Malformed UTF-8 detected. The character is malformed.
                    return -1
                }

                // Explicitly disallowed character detected. The character is malformed.
                if (codePoint != '\n'.code && codePoint != '\r'.code &&
                    (codePoint >= 0 && codePoint < 0x20 || codePoint in 0x7f..0x9f) ||
                    codePoint == 0xFFFD
                ) return -1

                charIndex += if (codePoint < 0x10000) 1 else 2
                byteIndex += 2
            } else if (b0 shr 4 == -2) {
                val lastByteIndex = byteIndex + 2
                if (utf8Size <= lastByteIndex) {
                    return if (codePointCount == codePointLimit) charIndex else -1 // This character is malformed.
                }
                if (codePointCount == codePointLimit) {
                    return charIndex
                }
                codePointCount++
                val b1 = utf8[byteIndex + 1].toInt()
                if (b1 and 0xc0 != 0x80) {
                    // Malformed UTF-8 detected. The character is malformed.
                    return -1
                }
                val b2 = utf8[lastByteIndex].toInt()
                if (b2 and 0xc0 != 0x80) {
                    // Malformed UTF-8 detected. The character is malformed.
                    return -1
                }
                // The -0x1e080 constant removes the sign bits. Example: E2 82 AC gives 0x20AC.
                val codePoint = b0 shl 12 xor (b1 shl 6) xor b2 xor -0x1e080
                if (codePoint < 0x800) {
                    // Malformed UTF-8 detected. The character is malformed.
                    return -1
                }
                if (codePoint in 0xd800..0xdfff) {
                    // Malformed UTF-8 detected. UTF-16 surrogates. The character is malformed.
                    return -1
                }

                // Explicitly disallowed character detected. The character is malformed.
                if (codePoint != '\n'.code && codePoint != '\r'.code &&
                    (codePoint >= 0 && codePoint < 0x20 || codePoint in 0x7f..0x9f) ||
                    codePoint == 0xFFFD) return -1

                charIndex += if (codePoint < 0x10000) 1 else 2
                byteIndex += 3
            } else if (b0 shr 3 == -2) {
                val lastByteIndex = byteIndex + 3
                if (utf8Size <= lastByteIndex) {
                    return if (codePointCount == codePointLimit) charIndex else -1 // This character is malformed.
                }
                if (codePointCount == codePointLimit) {
                    return charIndex
                }
                codePointCount++
                val b1 = utf8[byteIndex + 1].toInt()
                if (b1 and 0xc0 != 0x80) {
                    // Malformed UTF-8 detected. The character is malformed.
                    return -1
                }
                val b2 = utf8[byteIndex + 2].toInt()
                if (b2 and 0xc0 != 0x80) {
                    // Malformed UTF-8 detected. The character is malformed.
                    return -1
                }
                val b3 = utf8[lastByteIndex].toInt()
                if (b3 and 0xc0 != 0x80) {
                    // Malformed UTF-8 detected. The character is malformed.
                    return -1
                }

                // 0x381f80 cancels the sign extension of all four bytes. Example: F0 9F 98 80
                // gives 0x1F600.
                val codePoint =
                    b0 shl 18 xor (b1 shl 12) xor (b2 shl 6) xor b3 xor 0x381f80

                if (codePoint > 0x10ffff) {
                    // Malformed UTF-8 detected. Over UTF-16 supported range.
                    // The character is malformed.
                    return -1
                }
                if (codePoint in 0xd800..0xdfff) {
                    // Malformed UTF-8 detected. UTF-16 surrogates. The character is malformed.
                    return -1
                }
                if (codePoint < 0x10000) {
                    // Malformed UTF-8 detected. The character is malformed.
                    return -1
                }

                // Explicitly disallowed character detected. The character is malformed.
                if (codePoint != '\n'.code && codePoint != '\r'.code &&
                    (codePoint >= 0 && codePoint < 0x20 || codePoint in 0x7f..0x9f) ||
                    codePoint == 0xFFFD
                ) return -1

                charIndex += if (codePoint < 0x10000) 1 else 2
                byteIndex += 4
            } else {
                // A stray continuation byte or a lead byte of five or more bytes is malformed
                // unless the limit is already reached.
                return if (codePointCount == codePointLimit) charIndex else -1 // This character is malformed.
            }
        }
        // All bytes were consumed before the limit, so this is the UTF-16 length of the whole
        // array.
        return charIndex // The string is not malformed.
    }

    fun ByteSeq.writeSegmentTo(buffer: ByteSink, offset: Int, byteCount: Int) {
        // offset and byteCount index into the array from bytes(); bounds are left to write.
        buffer.write(bytes(), offset, byteCount)
    }
}
