package unnamed;

/**
 * Connectivity changes reported to the host activity.
 */
public interface PermissionListener {
    void onConnectionChanged(boolean connected);

    void onNetworkChanged(boolean hasNetwork);

    void updateConnectionState(boolean networkAvailable, boolean supportsProgress);
}
