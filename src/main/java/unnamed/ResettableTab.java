package unnamed;

/**
 * A tab screen that goes back to its first state when its tab is selected again by a target.
 */
public interface ResettableTab {
    void reset();
}
