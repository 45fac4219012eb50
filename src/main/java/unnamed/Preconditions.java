/*
 * Static checks that return the checked value or throw. A null value raises NullPointerException,
 * with an optional message, or IllegalStateException naming the class that must be set.
 */
package unnamed;

public final class Preconditions {

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T requireNonNullWithMessage(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> void checkSet(T value, Class<T> cls) {
        if (value == null) {
            throw new IllegalStateException(cls.getCanonicalName() + " must be set");
        }
    }
}
