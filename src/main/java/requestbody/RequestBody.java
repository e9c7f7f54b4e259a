/*
 * Defines an abstract HTTP request body that reports its length and media type and writes itself
 * to an okio sink, with a companion factory that wraps a byte array slice. create checks the range
 * up front, and the returned body keeps the caller's array and writes only that slice.
 */
package requestbody;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;

public abstract class RequestBody {
  public static final Companion Companion = new Companion(null);

  /**
   * By default a body is not duplex and can be written more than once; subclasses override these
   * when that differs.
   */
  public boolean isDuplex() {
    return false;
  }

  public boolean isOneShot() {
    return false;
  }

  public abstract long contentLength();

  public abstract MediaType contentType();

  public abstract void writeTo(BufferedSink sink) throws IOException;

  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker marker) {
        this();
    }

    // each set bit in mask means the matching argument takes its default
    public static /* synthetic */ RequestBody create$default(Companion companion, byte[] content, MediaType contentType, int offset, int byteCount, int mask, Object marker) {
        if ((mask & 1) != 0) {
            contentType = null;
        }
        // For example, mask 6 with a 10-byte array gives offset 0 and byteCount 10, the whole
        // array.
        return companion.create(content, contentType, (mask & 2) != 0 ? 0 : offset, (mask & 4) != 0 ? content.length : byteCount);
    }

    public final RequestBody create(byte[] content, MediaType contentType, int offset, int byteCount) {
        Intrinsics.checkNotNullParameter(content, "<this>");
        // Rejects ranges that fall outside the array, such as length 10 with offset 8 and count 5.
        Util.checkOffsetAndCount(content.length, offset, byteCount);
        // The array is stored, not copied, so later changes to it show up in what writeTo sends.
        return new ByteArrayRequestBody(contentType, byteCount, content, offset);
    }

    private static final class ByteArrayRequestBody extends RequestBody {
      private final int byteCount;
      private final byte[] content;
      private final int offset;
      private final MediaType contentType;

      ByteArrayRequestBody(MediaType contentType, int byteCount, byte[] content, int offset) {
            this.contentType = contentType;
            this.byteCount = byteCount;
            this.content = content;
            this.offset = offset;
        }

      @Override
      public long contentLength() {
            return this.byteCount;
        }

      @Override
      public MediaType contentType() {
            return this.contentType;
        }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
            Intrinsics.checkNotNullParameter(sink, "sink");
            // Writes the same slice on every call, which fits isOneShot returning false.
            sink.write(this.content, this.offset, this.byteCount);
        }
    }
  }
}
