/*
 * Asks a list of image header parsers, in list order, for an image's orientation or type, and
 * returns the first answer that is known. Each public method wraps its source (a file descriptor
 * rewinder, an InputStream or a ByteBuffer) in a small reader callback that calls one parser and
 * then rewinds the source, so every parser starts from the same point. Two shared loops,
 * getOrientationInternal and getTypeInternal, drive these callbacks and stop at the first result
 * other than -1 or UNKNOWN. A null stream or buffer returns -1 or UNKNOWN before any parser runs.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.util.ByteBufferUtil;

/**
 * Static helper methods for working with {@link ImageHeaderParser}.
 */
public abstract class a_2 {

  /**
   * Reads orientation from a file. Each parser gets a fresh buffered stream over the descriptor,
   * which rewindAndGet has moved back to the start, and the stream takes its buffer from
   * byteArrayPool.
   */
  public static int a(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder rewinder,
                                          final ArrayPool byteArrayPool)
          throws IOException {
    return getOrientationInternal(parsers, new OrientationReader() {
      @Override
      public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
        RecyclableBufferedInputStream bis = null;
        try {
          bis = new RecyclableBufferedInputStream(
                          new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                          byteArrayPool);
          return parser.getOrientation(bis, byteArrayPool);
        } finally {
          // release returns the stream's buffer to byteArrayPool; the null check covers a failure
          // while the stream was being built, in which case bis was never assigned.
          if (bis != null) {
            bis.release();
          }
          // Rewinding again in finally, even when the parser threw, leaves the descriptor at
          // offset zero for the next parser or for the caller.
          rewinder.rewindAndGet();
        }
      }
    });
  }


  public static int b(List<ImageHeaderParser> parsers,
                                          InputStream is, final ArrayPool byteArrayPool) throws IOException {
    // -1 means no parser could tell the orientation
    if (is == null) {
      return -1;
    }

    // Parsers read ahead and then rely on reset, so a stream without mark support is wrapped in a
    // buffered stream that has it.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // so that any given parser can read as many bytes as they want without rewinding the stream.
    is.mark(5 * 1024 * 1024);
    // is was reassigned above, so it is not effectively final and the anonymous class cannot
    // capture it; this copy can be captured.
    final InputStream finalIs = is;

    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(finalIs, byteArrayPool);
            } finally {
              // reset returns to the mark set above. If a parser read past the 5 * 1024 * 1024 =
              // 5,242,880 byte limit, reset may throw IOException, which propagates out of the
              // loop.
              finalIs.reset();
            }
          }
        });
  }


  /**
   * No copy of the buffer is made, so each parser reads the caller's buffer, and the buffer is
   * rewound after every attempt.
   */
  public static int c(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer,
                                          final ArrayPool byteArrayPool) throws IOException {
    if (byteBuffer == null) {
      return -1;
    }
    return getOrientationInternal(parsers, new OrientationReader() {
      @Override
      public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(byteBuffer, byteArrayPool);
        } finally {
          ByteBufferUtil.rewind(byteBuffer);
        }
      }
    });
  }

  /**
   * Loops by index in list order. An empty list returns -1 without calling the callback; an
   * exception from any parser ends the loop and propagates after that parser's finally block has
   * rewound the source.
   */
  private static int getOrientationInternal(List<ImageHeaderParser> parsers,
                                              OrientationReader callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      final int result = callback.getOrientationAndRewind(parser);
      // For example, with parsers [P1, P2] where P1 returns -1 and P2 returns 6: P1's attempt is
      // rewound, P2 is asked, and 6 is returned without asking any later parser.
      if (result != -1) {
        return result;
      }
    }
    return -1;
  }


  /**
   * Keeps the single loop independent of the source type; each implementation must rewind before
   * returning so the next parser sees the data from the start.
   */
  private interface OrientationReader {
    int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Follows the same flow as the file-descriptor orientation lookup, but calls getType, which
   * takes no pool argument.
   */
  public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers,
                                         ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream bis = null;
            try {
              bis = new RecyclableBufferedInputStream(
                              new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                              byteArrayPool);
              return parser.getType(bis);
            } finally {
              if (bis != null) {
                bis.release();
              }
              // This rewind runs even if getType throws, so the descriptor is back at offset zero
              // before the exception reaches the caller.
              rewinder.rewindAndGet();
            }
          }
        });
  }

  public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers,
                                         InputStream is, final ArrayPool byteArrayPool) throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // Mark and reset serve the same role as in the stream orientation lookup, with the same
    // 5,242,880-byte read limit per parser.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // so that any given parser can read as many bytes as they want without rewinding the stream.
    is.mark(5 * 1024 * 1024);
    final InputStream finalIs = is;
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(finalIs);
            } finally {
              finalIs.reset();
            }
          }
        });
  }

  /**
   * Unlike the ByteBuffer orientation lookup, takes no pool, since getType on a buffer is called
   * without one.
   */
  public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers,
                                         final ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(byteBuffer);
            } finally {
              ByteBufferUtil.rewind(byteBuffer);
            }
          }
        });
  }

  private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers,
                                                             TypeReader callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      final ImageHeaderParser.ImageType result = callback.getTypeAndRewind(parser);
      // Any type other than UNKNOWN ends the search, so a parser earlier in the list takes
      // precedence over later ones; if every parser reports UNKNOWN, or the list is empty, UNKNOWN
      // is returned.
      if (result != ImageHeaderParser.ImageType.UNKNOWN) {
        return result;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  private interface TypeReader {
    ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
  }
}
