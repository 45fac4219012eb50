package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * A TradeFacade callback that a background thread waits on: get() blocks until onSuccess or
 * onError has run, then returns the value or throws the error (unchecked).
 */
public class BlockingResult<T> implements TradeFacade.Callback<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private T value;
    private Exception error;

    @Override
    public void onSuccess(T t) {
        this.value = t;
        latch.countDown();
    }

    @Override
    public void onError(Exception exc) {
        this.error = exc;
        latch.countDown();
    }

    /** Callers call it without a throws clause: the error comes back unchecked. */
    public T get() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        }
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return value;
    }

    public boolean isDone() {
        return latch.getCount() == 0;
    }

    public Exception getError() {
        return error;
    }
}
