package unnamed;

/**
 * Called back by the floating field surface about the field it shows.
 */
public interface LayoutCallback {
}
