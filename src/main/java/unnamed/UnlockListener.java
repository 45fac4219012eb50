package unnamed;

/**
 * Told when a hidden feature has been unlocked, with what unlocked it.
 */
public interface UnlockListener {
    void onUnlocked(String source);
}
