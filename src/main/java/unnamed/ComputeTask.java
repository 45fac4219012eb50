package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

public abstract class ComputeTask<T> implements Runnable {

    private static final int STATE_INIT = 0;
    private static final int STATE_IN_PROGRESS = 1;
    private static final int STATE_CANCELLED = 2;
    private static final int STATE_DELIVERED = 3;
    private static final int STATE_FAILED = 4;

    public final AtomicInteger state = new AtomicInteger(STATE_INIT);

    /**
     * Cancels the job. Does not interrupt the job if in progress.
     */
    public void cancel() {
        if (state.compareAndSet(STATE_INIT, STATE_CANCELLED)) {
            onCancelled();
        }
    }

    @Override
    public final void run() {
        if (!state.compareAndSet(STATE_INIT, STATE_IN_PROGRESS)) {
            // task is already cancelled or started
            return;
        }

        // compute the result
        final T result;
        try {
            result = compute();
        } catch (Exception e) {
            state.set(STATE_FAILED);
            onFailed(e);
            return;
        }

        // deliver the result
        state.set(STATE_DELIVERED);
        try {
            deliver(result);
        } finally {
            release(result);
        }
    }

    /**
     * Computes the result on the thread running this task.
     */
    @Nullable
    public abstract T compute() throws IOException;

    /**
     * Delivers the result to the subclass. The result may be null.
     * After delivering the result the object is {@link #release(Object) released}.
     */
    public abstract void deliver(@Nullable T result);

    public abstract void release(@Nullable T result);

    /**
     * Called when {@link #cancel()} stops the task before it started.
     */
    public abstract void onCancelled();

    /**
     * Called when computing the result threw an exception.
     *
     * @param e exception that occurred during the execution
     */
    public abstract void onFailed(Exception e);

}
