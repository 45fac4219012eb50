package unnamed;

/**
 * Unchecked casts used by the injection bases.
 */
public final class Casts {
    private Casts() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object o) {
        return (T) o;
    }

    public static <T> T unsafeCast(Object o) {
        return cast(o);
    }
}
