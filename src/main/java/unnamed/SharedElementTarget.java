package unnamed;

/**
 * A screen opened with a shared-element transition from a row: it takes the row view's
 * transition name for its own shared element.
 */
public interface SharedElementTarget {
    void setSharedElementName(String name);
}
