/*
 * Wraps one non-null object as a cache key: equality and hash code defer to the wrapped object,
 * and the digest receives the bytes of its string form in the key's charset.
 */
package app.cachekey;

import util.Checks;

import java.security.MessageDigest;

import keys.CacheKey;

public final class ObjectKey implements CacheKey {
    public final Object object;

    public ObjectKey(Object obj) {
        Checks.checkNotNull(obj, "Argument must not be null");
        this.object = obj;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ObjectKey) {
            return this.object.equals(((ObjectKey) obj).object);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.object.hashCode();
    }

    @Override
    public final String toString() {
        return "ObjectKey{object=" + this.object + '}';
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // Two keys whose objects print the same text feed identical digest bytes, even when their
        // objects are not equal.
        messageDigest.update(this.object.toString().getBytes(CacheKey.CHARSET));
    }
}
