/*
 * A cache key that adds no bytes to a digest, shared through one static instance and printed as a
 * fixed label.
 */
package app.cachekey;

import java.security.MessageDigest;

import keys.CacheKey;

public final class EmptyKey implements CacheKey {
    public static final EmptyKey instance = new EmptyKey();

    @Override
    public final String toString() {
        return "EmptySignature";
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
    }
}
