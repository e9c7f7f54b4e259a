/*
 * Wraps a non-null object as a cache key. Its string form is hashed into the disk cache digest,
 * and the object's own equals and hashCode serve memory lookups.
 */
package app.cache.signature;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class ObjectKey implements Key {

    private final Object object;

    public ObjectKey(Object object) {
        // A null object is rejected here by Preconditions.checkNotNull.
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Objects with the same toString text give the same digest, even when equals says they
        // differ.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}
