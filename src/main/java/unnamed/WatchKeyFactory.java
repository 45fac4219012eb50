package unnamed;

/**
 * Builds the key under which a screen subscribes to a TradeFacade feed. The same key clears the
 * subscription later, and callers build it from the screen as well as from the facade for one
 * feed, so the key is the subscription id alone.
 */
public final class WatchKeyFactory {
    private WatchKeyFactory() {
    }

    public static String create(Object owner, String id) {
        return id;
    }
}
