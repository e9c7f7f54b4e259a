/*
 * Computes MD5 digests of files or strings and renders them as lowercase hexadecimal. Both digest
 * methods log and return null on bad input or failure instead of throwing. Both share toHexString,
 * so a 16-byte digest yields 32 characters.
 */
package com.lanretix.android.mamoru.commons;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import app.contacts.query.StorageUtils;

public abstract class Md5Utils {

    /**
     * Returns null unless file is an existing, readable regular file. Bytes are read in 100 KB
     * chunks, and DigestInputStream feeds them to the digest as they pass, so the loop body stays
     * empty.
     */
    public static String md5OfFile(final File file) {
        if (file == null || !file.exists() || !file.isFile() || !file.canRead()) {
            AppLogger.warn("MD5", "[crypt] file to encrypt cannot be null or not exists or not file or cannot read:" + file, new Throwable());
            return null;
        }
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            try (final InputStream is = StorageUtils.openFileInputStream(file);
                 final DigestInputStream dis = (is == null) ? null : new DigestInputStream(new BufferedInputStream(is, 102400), messageDigest)) {
                if (dis == null) {
                    return null;
                }
                final byte[] buf = new byte[102400];
                while (dis.read(buf) != -1) { /* do nothing */ }
                return toHexString(messageDigest.digest());
            }
        } catch (Throwable t) {
            AppLogger.error("MD5", "[crypt]", t);
        }
        return null;
    }

    public static String md5OfString(final String string) {
        if (StringUtils.isEmpty(string)) {
            AppLogger.warn("MD5", "[crypt] String to encrypt cannot be empty", new Throwable());
            return null;
        }
        byte[] bytes;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            messageDigest.update(string.getBytes());
            bytes = messageDigest.digest();
        } catch (Throwable t) {
            AppLogger.error("MD5", "[crypt]", t);
            return null;
        }
        return toHexString(bytes);
    }

    public static String toHexString(final byte[] bytes) {
        if (bytes == null) {
            AppLogger.warn("MD5", "[hashByteToMD5] bytes to encrypt cannot be null", new Throwable());
            return null;
        }
        final StringBuilder hexString = new StringBuilder();
        for (final byte b : bytes) {
            // Masks the signed byte to 0..255 and pads it to two digits: 10 gives "0a" and -1
            // gives "ff".
            final int c = b & 0xff;
            if (c < 0x10) {
                hexString.append("0").append(Integer.toHexString(c));
            } else {
                hexString.append(Integer.toHexString(c));
            }
        }
        return hexString.toString();
    }
}
