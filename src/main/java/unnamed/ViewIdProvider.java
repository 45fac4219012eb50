package unnamed;

/**
 * Hands out view ids for the containers of the workspace's cells (the hosting activity does).
 */
public interface ViewIdProvider {
    int nextViewId();
}
