/*
 * Wraps a javax.crypto Mac for a named algorithm and lets callers stage input: append collects
 * bytes in a 4096-byte buffer and flushes them to the MAC when the next write would exceed that
 * size, and apply or finishWithTail flush what remains before computing the final MAC. init must
 * run before any flush or final step, because a Mac needs a key first. An unknown algorithm or a
 * rejected key is rethrown as a RuntimeException.
 */
package crypto;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacEngine implements Prf {
    private String algorithm;
    private ByteArrayOutputStream buffer;
    private Mac mac;
    private int macLength;

    // Feeds the buffered bytes to the MAC in 16-byte chunks, leaving out the last tailSize bytes.
    private void updateMac(int tailSize) {
        byte[] bytes = buffer.toByteArray();
        int size = bytes.length - tailSize;
        int offset = 0;
        while (offset < size) {
            int appendSize = 16;
            if (offset + 16 > size) {
                appendSize = size - offset;
            }
            mac.update(bytes, offset, appendSize);
            offset += 16;
        }
        // The reset also drops the tailSize bytes held back, so they never reach the MAC; with 40
        // buffered bytes and tailSize 5, size is 35 and chunks of 16, 16 and 3 are fed.
        buffer.reset();
    }

    @Override
    public byte[] apply(byte[] data) {
        if (buffer.size() > 0) {
            updateMac(0);
        }
        return mac.doFinal(data);
    }

    @Override
    public int getMacLength() {
        return macLength;
    }

    @Override
    public void init(byte[] key) {
        try {
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    public HmacEngine(String algorithm) {
        this.algorithm = algorithm;
        this.buffer = new ByteArrayOutputStream(4096);
        try {
            this.mac = Mac.getInstance(algorithm);
            this.macLength = this.mac.getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] finishWithTail(int tailSize) {
        if (buffer.size() > 0) {
            updateMac(tailSize);
        }
        return mac.doFinal();
    }

    public void append(byte[] bytes, int offset, int length) {
        try {
            if (buffer.size() + length > 4096) {
                updateMac(0);
            }
            buffer.write(bytes, offset, length);
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }
}
