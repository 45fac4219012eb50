package com.solnofen.fxtrade.sdk;

import java.util.concurrent.CountDownLatch;

/**
 * A completion handler that a worker thread can wait on: awaitResponse() blocks until onSuccess
 * or onError has been called, then returns the response or throws the error. Never call
 * awaitResponse() on the main thread.
 */
public class SynchronousCompletionHandler<T> implements FxClient.CompletionHandler<T> {

    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile T mResponse;
    private volatile Exception mError;

    @Override
    public void onSuccess(T response) {
        mResponse = response;
        mDone.countDown();
    }

    @Override
    public void onError(Exception error) {
        mError = error;
        mDone.countDown();
    }

    public T awaitResponse() throws Exception {
        mDone.await();
        if (mError != null) {
            throw mError;
        }
        return mResponse;
    }
}
