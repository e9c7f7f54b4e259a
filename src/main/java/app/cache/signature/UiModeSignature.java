/*
 * Builds a cache key from the app version key plus the configuration's night-mode bits, so light
 * and dark modes get separate entries. create reads both values from the Context. The digest,
 * equality and hash all use the pair.
 */
package app.cache.signature;

import com.bumptech.glide.util.Util;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Signature that adds the night-mode bits of uiMode to the app version signature.
 */
public final class UiModeSignature implements Key {

    private final int uiMode;

    private final Key signature;

    private UiModeSignature(int uiMode, Key signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    public static Key create(Context context) {
        Key baseSignature = AppVersionSignature.obtain(context);
        // Masking drops every uiMode bit except the night bits, so flags such as the device type
        // do not change the key.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeSignature(uiMode, baseSignature);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        signature.updateDiskCacheKey(messageDigest);
        // Integer.SIZE / Byte.SIZE is 4, so the mode is appended as four big-endian bytes; for
        // example, 0x20 becomes 00 00 00 20.
        messageDigest.update(ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature other = (UiModeSignature) o;
            // Must agree with updateDiskCacheKey and hashCode: both the mode and the base signature
            // count.
            return uiMode == other.uiMode && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(signature, uiMode);
    }
}
