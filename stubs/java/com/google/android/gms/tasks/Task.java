// Stand-in for Google Play services' Task API (com.google.android.gms.tasks), which Maven Central does
// not serve: a result that completes once, with listeners run on completion.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; throws RuntimeExecutionException when the task failed, IllegalStateException before completion. */
    public abstract TResult getResult();

    public abstract Exception getException();

    /** Runs the listener on the main thread once the task completes (at once when it already has). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);
}
