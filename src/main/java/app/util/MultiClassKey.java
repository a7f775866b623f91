/*
 * Key made of two required classes and an optional third, for hash-based lookups. equals and
 * hashCode call methods on first and second directly, so those must be non-null. third goes
 * through a separate comparison in equals and adds 0 to the hash when it is null.
 */
package app.util;

public final class MultiClassKey {

    public Class first;

    public Class second;

    public Class third;

    @Override
    public final String toString() {
        return "MultiClassKey{" +
                "first=" + first +
                ", second=" + second +
                '}';
    }

    public MultiClassKey() {
    }

    public MultiClassKey(Class first, Class second, Class third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MultiClassKey.class != o.getClass()) return false;

        MultiClassKey that = (MultiClassKey) o;

        if (!first.equals(that.first)) return false;
        if (!second.equals(that.second)) return false;

        return LogoutDialogTask.objectsEqual(third, that.third);
    }

    @Override
    public final int hashCode() {
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }
}
