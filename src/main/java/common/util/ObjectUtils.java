/*
 * Small static helpers: null-tolerant equality, a shared default Equivalence built on it, argument
 * checks, and three-way comparison of ints and longs.
 */
package common.util;

import functions.Equivalence;

import java.util.Objects;

public final class ObjectUtils {
    public static boolean equals(Object obj1, Object obj2) {
        // equals(null, null) is true by identity, equals(null, x) is false, and other cases defer
        // to obj1.equals.
        return (obj1 == obj2) || (obj1 != null && obj1.equals(obj2));
    }

    static final Equivalence<Object, Object> DEFAULT_EQUIVALENCE = new EqualsEquivalence();

    public static <T> Equivalence<T, T> defaultEquivalence() {
        // One shared instance serves every T because its method takes Object arguments; the cast
        // is unchecked.
        return (Equivalence<T, T>) DEFAULT_EQUIVALENCE;
    }

    public static <T> T requireNonNull(T obj, String message) {
        return Objects.requireNonNull(obj, message);
    }

    public static int requirePositive(int value, String message) {
        if (value <= 0) {
            // For example, requirePositive(0, "count") throws with "count > 0 required but it was
            // 0".
            throw new IllegalArgumentException(message + " > 0 required but it was " + value);
        }
        return value;
    }

    public static int compareInt(int x, int y) {
        // Returns exactly -1, 0 or 1 without subtracting. For example,
        // compareInt(Integer.MIN_VALUE, 1) gives -1, whereas MIN_VALUE - 1 would wrap to a
        // positive value.
        return (x < y) ? -1 : ((x > y) ? 1 : 0);
    }

    public static int compareLong(long x, long y) {
        return (x < y) ? -1 : ((x > y) ? 1 : 0);
    }

    static final class EqualsEquivalence implements Equivalence<Object, Object> {

        @Override public boolean equivalent(Object obj1, Object obj2) {
            return ObjectUtils.equals(obj1, obj2);
        }
    }
}
