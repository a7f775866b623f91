/*
 * Holds two mutable counts, triggers and cancels, both starting at zero.
 */
package app.core;

public final class InterceptStats {
    public int triggerCount;
    public int cancelCount;
}
