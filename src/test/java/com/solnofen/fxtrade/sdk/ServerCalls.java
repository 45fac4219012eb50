package com.solnofen.fxtrade.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs an FxClient-style call against the stand-in server and waits for its answer,
 * running the main looper, where Volley delivers the app's callbacks.
 */
public final class ServerCalls {

    private ServerCalls() {
    }

    public interface Call<T> {
        void run(FxClient.CompletionHandler<T> handler) throws Exception;
    }

    private static final class Failure {
        final Exception error;
        Failure(Exception error) { this.error = error; }
    }

    private static final Object NOTHING = new Object();

    public static <T> T await(Call<T> call) throws Exception {
        Object result = run(call);
        if (result instanceof Failure) {
            Exception e = ((Failure) result).error;
            throw new AssertionError("request failed: " + e, e);
        }
        @SuppressWarnings("unchecked") T value = (T) result;
        return value;
    }

    public static Exception awaitError(Call<?> call) throws Exception {
        Object result = run(call);
        if (!(result instanceof Failure)) {
            fail("expected an error, got " + result);
        }
        return ((Failure) result).error;
    }

    /** Runs the main looper until the condition holds (or fails after the timeout). */
    /** Runs the main looper (where Volley answers) until the TradeFacade callback has been called. */
    public static <T> T awaitFacade(java.util.function.Consumer<unnamed.TradeFacade.Callback<T>> call) throws Exception {
        java.util.concurrent.atomic.AtomicReference<Object> answer = new java.util.concurrent.atomic.AtomicReference<>();
        call.accept(new unnamed.TradeFacade.Callback<T>() {
            @Override
            public void onSuccess(T t) {
                answer.compareAndSet(null, new Object[]{t});
            }

            @Override
            public void onError(Exception exc) {
                answer.compareAndSet(null, exc);
            }
        });
        waitUntil(() -> answer.get() != null, 15000);
        if (answer.get() instanceof Exception) {
            throw new AssertionError("request failed: " + answer.get(), (Exception) answer.get());
        }
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) answer.get())[0];
        return value;
    }

    public static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            fail("no answer within " + timeoutMs + " ms");
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Object run(Call<T> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>(NOTHING);
        call.run(new FxClient.CompletionHandler() {
            @Override public void onSuccess(Object response) {
                result.compareAndSet(NOTHING, response);
            }
            @Override public void onError(Exception error) {
                result.compareAndSet(NOTHING, new Failure(error));
            }
        });
        waitUntil(() -> result.get() != NOTHING, 15000);
        return result.get();
    }
}
