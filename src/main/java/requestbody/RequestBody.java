package requestbody;

import N3.x_2;

/**
 * Request payload whose length, media type and byte output are defined by subclasses; neither
 * duplex nor one-shot unless a subclass overrides these methods.
 */
public abstract class RequestBody {
  public static final Companion Companion = new Companion(null);

  public boolean isDuplex() {
    return false;
  }

  public boolean isOneShot() {
    return false;
  }

  public abstract long contentLength();

  public abstract x_2 contentType();

  public abstract void writeTo(b4.e_2 sink);

  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(m3.g_2 marker) {
        this();
    }

    // each set bit in mask means the matching argument takes its default
    public static /* synthetic */ RequestBody create$default(Companion companion, byte[] content, x_2 contentType, int offset, int byteCount, int mask, Object marker) {
        if ((mask & 1) != 0) {
            contentType = null;
        }
        // Defaults cover the whole array from index 0: for a 10-byte array with mask 6, offset
        // becomes 0 and byteCount 10.
        return companion.create(content, contentType, (mask & 2) != 0 ? 0 : offset, (mask & 4) != 0 ? content.length : byteCount);
    }

    public final RequestBody create(byte[] content, x_2 contentType, int offset, int byteCount) {
        m3.l_2.e(content, "<this>");
        // Bounds are checked against the array length before the body is built, so writeTo only
        // writes the validated range.
        O3.d_2.l(content.length, offset, byteCount);
        // The array is kept by reference, so changing it after creation changes what writeTo
        // sends.
        return new ByteArrayRequestBody(contentType, byteCount, content, offset);
    }

    private static final class ByteArrayRequestBody extends RequestBody {
      private final int byteCount;
      private final byte[] content;
      private final int offset;
      private final x_2 contentType;

      ByteArrayRequestBody(x_2 contentType, int byteCount, byte[] content, int offset) {
            this.contentType = contentType;
            this.byteCount = byteCount;
            this.content = content;
            this.offset = offset;
        }

      @Override
      public long contentLength() {
            // Reports exactly byteCount, the number of bytes writeTo emits starting at offset.
            return this.byteCount;
        }

      @Override
      public x_2 contentType() {
            return this.contentType;
        }

      @Override
      public void writeTo(b4.e_2 sink) {
            m3.l_2.e(sink, "sink");
            sink.write(this.content, this.offset, this.byteCount);
        }
    }
  }
}
