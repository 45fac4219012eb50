package unnamed;

/**
 * The signed-in user's record on the trading system (SolnofenApi.getSystemInfo); MainApplication
 * identifies the user to tracking by its user id.
 */
public final class SystemInfo {
    private final String userId;

    public SystemInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
