/*
 * Prints what each library helper returns, without asserting, in one pass. It covers UTF-8 to char
 * index mapping, a byte segment copy, directory creation, exception suppression, file extensions,
 * the no-op callback, a pausable countdown and image-header lookups. Each section builds its own
 * inputs. The countdown relies on Robolectric's paused main looper, so its ticks fire only inside
 * idleFor, which makes the printed times repeatable.
 */
package example

import android.os.Looper
import android.os.ParcelFileDescriptor
import com.bumptech.glide.load.a_2
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import compat.suppression.ThrowableSuppressor
import core.ByteSeq
import core.ByteSink
import core.Callback
import core.FileStore
import core.FsPath
import fileutils.fileExtension
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timer.PausableTimer
import util.io.FileUtils
import util.io.Utf8
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.time.Duration

/**
 * One run over every library piece, printing what each call gives back.
 * Run with: mvn test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun run() {
        // UTF-8 to UTF-16 index: "aé😀b" is 1 + 2 + 4 + 1 bytes, 1 + 1 + 2 + 1 chars.
        val text = "aé😀b".toByteArray(Charsets.UTF_8)
        // Byte offsets 0 to 4 of the 8-byte text. Offset 3 is where the emoji starts, and offset 4
        // falls inside it.
        for (n in 0..4) println("utf8ToCharIndex(aé😀b, $n) = ${Utf8.utf8ToCharIndex(text, n)}")
        // 0xC3 starts a two-byte sequence, but 0x41 is not a continuation byte.
        val malformed = byteArrayOf('a'.code.toByte(), 0xC3.toByte(), 0x41)
        println("utf8ToCharIndex(61 C3 41, 3) = ${Utf8.utf8ToCharIndex(malformed, 3)}")

        // Byte segment copy: bytes 1..3 of "hello".
        val sink = ByteSink()
        with(Utf8) { ByteSeq("hello".toByteArray()).writeSegmentTo(sink, 1, 3) }
        println("writeSegmentTo(hello, 1, 3) -> ${String(sink.toByteArray())}")

        // Directory creation under a temporary root.
        val store = FileStore(tmp.root)
        // exists and createDirectories are extensions inside FileUtils, so they need this scope.
        with(FileUtils) {
            val dir = FsPath("a/b/c")
            println("exists(a/b/c) before = ${store.exists(dir)}")
            // Creates a, a/b and a/b/c. Repeating with mustCreate false is expected to pass
            // quietly, while repeating with true is expected to throw, which the catch below
            // prints.
            store.createDirectories(dir, mustCreate = true)
            println("exists(a) = ${store.exists(FsPath("a"))}, exists(a/b/c) = ${store.exists(dir)}")
            store.createDirectories(dir, mustCreate = false)
            println("createDirectories(a/b/c, false) again: no error")
            try {
                store.createDirectories(dir, mustCreate = true)
            } catch (e: IOException) {
                println("createDirectories(a/b/c, true) again -> IOException: ${e.message}")
            }
        }

        // Suppressed exceptions.
        val cause = IllegalStateException("cause")
        object : ThrowableSuppressor() {}.addSuppressed(cause, IOException("second"))
        println("suppressed of cause = ${cause.suppressed.toList()}")

        // File extension.
        println("a.tar.gz -> \"${File("a.tar.gz").fileExtension()}\", README -> \"${File("README").fileExtension()}\"")

        // No-op callback.
        Callback.EMPTY.execute()
        println("Callback.EMPTY.execute() returned")

        // Pausable countdown: 5 s in 1 s ticks, paused after 2 s for 10 s, then resumed.
        val looper = shadowOf(Looper.getMainLooper())
        // 5000 ms total with ticks every 1000 ms.
        val timer = object : PausableTimer(5000, 1000, true) {
            override fun onTick(millisUntilFinished: Long) = println("  tick $millisUntilFinished")
            override fun onFinish() = println("  finish")
        }.start()
        // After 2 s running, about 3000 ms should remain.
        looper.idleFor(Duration.ofMillis(2000))
        timer.pause()
        println("paused: isPaused=${timer.isPaused()} left=${timer.getRemainingMillis()}")
        // While paused, the remaining time should stay the same across these 10 s.
        looper.idleFor(Duration.ofMillis(10000))
        println("after 10 s paused: left=${timer.getRemainingMillis()}")
        timer.resume()
        println("resumed: isRunning=${timer.isRunning()}")
        // 4 s is more than the roughly 3 s left, so the finish line should print.
        looper.idleFor(Duration.ofMillis(4000))
        println("4 s after resume: left=${timer.getRemainingMillis()}")

        // Image header lookups with Glide's parser on a PNG header and a JPEG with EXIF orientation 6.
        val parsers = listOf(DefaultImageHeaderParser())
        val pool = LruArrayPool()
        val png = byteArrayOf(
            0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, // signature
            0, 0, 0, 13, 0x49, 0x48, 0x44, 0x52, // IHDR chunk, 13 bytes
            0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0, // 1x1, 8 bits, colour type 6 (RGBA)
            0, 0, 0, 0 // CRC, not checked by the parser
        )
        val jpeg = byteArrayOf(
            0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE1.toByte(), 0, 34, // SOI, APP1 of 32 bytes
            0x45, 0x78, 0x69, 0x66, 0, 0, // "Exif\0\0"
            0x4D, 0x4D, 0, 0x2A, 0, 0, 0, 8, // big-endian TIFF header, IFD at 8
            0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, // one entry: orientation (SHORT) = 6
            0, 0, 0, 0, // no next IFD
            0xFF.toByte(), 0xD9.toByte() // EOI
        )
        // Each call gets a new stream or a new wrap, so no lookup sees a position that another
        // consumed.
        println("png  type(stream) = ${a_2.f(parsers, ByteArrayInputStream(png), pool)}")
        println("png  type(buffer) = ${a_2.g(parsers, ByteBuffer.wrap(png))}")
        println("png  orientation(stream) = ${a_2.b(parsers, ByteArrayInputStream(png), pool)}")
        println("jpeg type(stream) = ${a_2.f(parsers, ByteArrayInputStream(jpeg), pool)}")
        println("jpeg orientation(stream) = ${a_2.b(parsers, ByteArrayInputStream(jpeg), pool)}")
        println("jpeg orientation(buffer) = ${a_2.c(parsers, ByteBuffer.wrap(jpeg), pool)}")
        // Robolectric's Os.lseek leaves the file position where it is, so the rewinder cannot
        // rewind here: each descriptor lookup gets a freshly opened descriptor.
        val jpegFile = tmp.newFile("exif.jpg").apply { writeBytes(jpeg) }
        // A local function, so every call opens a fresh descriptor on the same file.
        fun rewinder() = ParcelFileDescriptorRewinder(
            ParcelFileDescriptor.open(jpegFile, ParcelFileDescriptor.MODE_READ_ONLY)
        )
        // The descriptors stay open: closing one under Robolectric on Java 17 needs java.io opened.
        println("jpeg type(fd) = ${a_2.e(parsers, rewinder(), pool)}")
        println("jpeg orientation(fd) = ${a_2.a(parsers, rewinder(), pool)}")
    }
}
