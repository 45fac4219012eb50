package unnamed;

/**
 * A page that is told when it becomes the visible (active) page of its container.
 */
public interface Activatable extends SourceTabProvider {
    void setActive(boolean active);
}
