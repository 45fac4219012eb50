package unnamed;

/**
 * Waits, on a background thread, for several BlockingResults: onAllSucceeded when every one
 * succeeded, else onFailed for the first that failed (in the given order).
 */
public abstract class PendingResults extends Thread {
    private final BlockingResult<?>[] results;

    public PendingResults(boolean daemon, boolean unused, BlockingResult<?>... results) {
        this.results = results;
        setDaemon(daemon);
    }

    @Override
    public void run() {
        for (BlockingResult<?> result : results) {
            try {
                result.get();
            } catch (Exception e) {
                onFailed(result, e);
                return;
            }
        }
        onAllSucceeded();
    }

    public abstract void onAllSucceeded();

    public abstract void onFailed(BlockingResult result, Exception ex);
}
