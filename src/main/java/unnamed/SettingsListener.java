package unnamed;

/**
 * Listener of the user settings; the settings manager registers one with no behaviour of its own.
 */
public interface SettingsListener {
}
