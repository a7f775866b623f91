/*
 * Pairs a package name with trigger and cancel counts, defaulting to null and zero.
 */
package app.core;

public final class PackageCounter {
    public String packageName;
    public int triggerCount;
    public int cancelCount;
}
