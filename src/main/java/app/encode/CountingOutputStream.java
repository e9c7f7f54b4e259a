/*
 * Discards every byte written and keeps only the running count, which getCount returns.
 */
package app.encode;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
    private long count = 0;

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] b) {
        count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The off + len < 0 test catches int overflow; for example, off 1 with len
        // Integer.MAX_VALUE wraps negative and is rejected.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        count += len;
    }

    long getCount() {
        return count;
    }
}
