package unnamed;

/**
 * Told when the build entry of the settings screen has been tapped the required number of times;
 * source names what was tapped.
 */
public interface BuildTapListener {
    void onUnlocked(String source);
}
