/*
 * Mutable pair of strings; both fields start as null.
 */
package com.lorvolia.app.util;

public final class KeyValuePair {
    public String key;
    public String value;
}
