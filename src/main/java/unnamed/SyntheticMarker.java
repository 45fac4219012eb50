package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ids of orders and trades that the app shows before the server has confirmed them (synthetic
 * rows); cleared on sign-out.
 */
public final class SyntheticMarker {
    private static final Set<String> ids = ConcurrentHashMap.newKeySet();

    private SyntheticMarker() {
    }

    public static void reset() {
        ids.clear();
    }
}
