package unnamed;

/**
 * Argument and state checks of the hand-written DI classes.
 */
public final class Checks {
    private Checks() {
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
