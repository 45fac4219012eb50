package unnamed;

import java.util.HashMap;

/**
 * The app's small map: a HashMap sized by the caller.
 */
public class CompactMap<K, V> extends HashMap<K, V> {
    public CompactMap() {
        super();
    }

    public CompactMap(int capacity) {
        super(capacity);
    }
}
