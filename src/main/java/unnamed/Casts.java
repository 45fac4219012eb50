package unnamed;

/**
 * Unchecked casts used by the injection bases.
 */
public final class Casts {
    private Casts() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }

    public static <T> T unsafeCast(Object value) {
        return cast(value);
    }
}
