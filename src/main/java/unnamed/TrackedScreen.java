package unnamed;

/**
 * A platform screen that analytics tracks: the tab it reports as its source, and whether it is
 * shown as one of the platform's tabs.
 */
public interface TrackedScreen extends SourceTabProvider {
    boolean isTabbed();
}
