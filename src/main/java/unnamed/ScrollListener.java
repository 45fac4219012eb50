package unnamed;

/**
 * A scrolling list screen shown above the phone screen's chart drawer: while it is the open
 * screen, the chart drawer is shown.
 */
public interface ScrollListener {
    default boolean isChartVisible() {
        return true;
    }
}
