// Stand-in for Google Play services' CancellationToken (not served by Maven Central).
package com.google.android.gms.tasks;

public abstract class CancellationToken {
    public abstract boolean isCancellationRequested();

    abstract void onCanceled(Runnable action);
}
