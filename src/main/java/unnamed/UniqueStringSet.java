package unnamed;

import java.util.LinkedHashSet;

/**
 * Strings without repeats, kept in the order they were first added (the instruments of a trade
 * list, each asked for once).
 */
public class UniqueStringSet extends LinkedHashSet<String> {
}
