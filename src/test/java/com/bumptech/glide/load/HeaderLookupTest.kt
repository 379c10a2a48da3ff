/*
 * Checks the a_2 header lookups against lists of ImageHeaderParser. lookups calls a_2.f, g, b and
 * c on one byte array, each with its own fresh ByteArrayInputStream or wrapped ByteBuffer. The
 * tests compare that list with expected values in the order type, type, orientation, orientation.
 * a_2.e and a_2.a are called with a ParcelFileDescriptorRewinder over a temporary file instead.
 * Fixed parsers consume bytes before answering, so the expectations also show whether a later
 * parser still reads the data from its start.
 */
package com.bumptech.glide.load

import android.os.ParcelFileDescriptor
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class HeaderLookupTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() = TestHost.reset()

    /**
     * One pool shared by every call in the test instance.
     */
    private val pool = LruArrayPool()

    // A JPEG whose EXIF orientation is 6.
    private val jpeg = byteArrayOf(
        0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE1.toByte(), 0, 34,
        0x45, 0x78, 0x69, 0x66, 0, 0,
        0x4D, 0x4D, 0, 0x2A, 0, 0, 0, 8,
        0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0,
        0, 0, 0, 0,
        0xFF.toByte(), 0xD9.toByte()
    )

    /** Reads a few bytes, then answers [type] / [orientation]. */
    private class Fixed(val type: ImageType, val orientation: Int) : ImageHeaderParser {
        // Reading four bytes first moves the stream or buffer forward, so a later parser would see
        // shifted data unless it is rewound.
        override fun getType(s: InputStream) = type.also { s.read(ByteArray(4)) }
        override fun getType(b: ByteBuffer) = type.also { b.get(ByteArray(4)) }
        override fun getOrientation(s: InputStream, p: ArrayPool) = orientation.also { s.read(ByteArray(4)) }
        override fun getOrientation(b: ByteBuffer, p: ArrayPool) = orientation.also { b.get(ByteArray(4)) }
    }

    /**
     * Writes the bytes to a new temporary file and opens it read-only, one descriptor per call.
     */
    private fun fd(bytes: ByteArray) = ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(
        tmp.newFile().apply { writeBytes(bytes) }, ParcelFileDescriptor.MODE_READ_ONLY))

    private fun lookups(parsers: List<ImageHeaderParser>, bytes: ByteArray) = listOf(
        a_2.f(parsers, ByteArrayInputStream(bytes), pool), a_2.g(parsers, ByteBuffer.wrap(bytes)),
        a_2.b(parsers, ByteArrayInputStream(bytes), pool), a_2.c(parsers, ByteBuffer.wrap(bytes), pool),
    )

    @Test
    fun firstParserThatKnowsWins() {
        val default = DefaultImageHeaderParser()
        val unknown = Fixed(ImageType.UNKNOWN, -1)
        // A parser that does not know (and read some bytes) is passed over; the stream and buffer
        // are back at the start for the next.
        assertEquals(listOf(ImageType.JPEG, ImageType.JPEG, 6, 6), lookups(listOf(unknown, default), jpeg))
        // A parser that answers GIF and 3 comes first, so its answer is taken even though the
        // bytes are a JPEG.
        assertEquals(listOf(ImageType.GIF, ImageType.GIF, 3, 3), lookups(listOf(Fixed(ImageType.GIF, 3), default), jpeg))
        // The descriptor lookups.
        assertEquals(ImageType.JPEG, a_2.e(listOf(default), fd(jpeg), pool))
        assertEquals(6, a_2.a(listOf(default), fd(jpeg), pool))
    }

    @Test
    fun unknownWhenNoParserKnows() {
        // The values expected when no parser answers: UNKNOWN for each type and -1 for each
        // orientation.
        val none = listOf(ImageType.UNKNOWN, ImageType.UNKNOWN, -1, -1)
        // An empty parser list, unreadable bytes and a null stream or buffer all give those
        // values.
        assertEquals(none, lookups(emptyList(), jpeg))
        val garbage = "not an image".toByteArray()
        assertEquals(none, lookups(listOf(DefaultImageHeaderParser()), garbage))
        assertEquals(ImageType.UNKNOWN, a_2.e(listOf(DefaultImageHeaderParser()), fd(garbage), pool))
        assertEquals(-1, a_2.a(emptyList<ImageHeaderParser>(), fd(jpeg), pool))
        assertEquals(ImageType.UNKNOWN, a_2.f(listOf(DefaultImageHeaderParser()), null, pool))
        assertEquals(-1, a_2.c(listOf(DefaultImageHeaderParser()), null, pool))
    }
}
