/*
 * Static checks, one per kind of value, for comparing fields inside equals() methods; objectsEqual
 * only forwards to areEqual.
 */
package unnamed;

/**
 * Null-safe equality of fields, for equals() implementations.
 */
public final class EqualityUtils {

    private EqualityUtils() {
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean intsEqual(int a, int b) {
        return a == b;
    }

    public static boolean longsEqual(long a, long b) {
        return a == b;
    }

    /**
     * Double.compare makes NaN equal to NaN and keeps 0.0 and -0.0 apart, the opposite of what ==
     * does.
     */
    public static boolean doublesEqual(double a, double b) {
        return Double.compare(a, b) == 0;
    }

    public static boolean booleansEqual(boolean a, boolean b) {
        return a == b;
    }
}
