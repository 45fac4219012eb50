// Stand-in for Fresco's common.references.SharedReference (part of React Native's image stack, not
// served here): a reference-counted value released when the count drops to zero.
package com.facebook.common.references;

public class SharedReference<T> {
    public interface ResourceReleaser<T> {
        void release(T value);
    }

    private T value;
    private int refCount = 1;
    private final ResourceReleaser<T> releaser;

    public SharedReference(T value, ResourceReleaser<T> releaser) {
        this.value = value;
        this.releaser = releaser;
    }

    public synchronized T get() {
        return value;
    }

    public synchronized boolean isValid() {
        return refCount > 0;
    }

    public synchronized void addReference() {
        if (refCount <= 0) {
            throw new IllegalStateException("Reference already released");
        }
        refCount++;
    }

    public void deleteReference() {
        T toRelease = null;
        synchronized (this) {
            if (refCount <= 0) {
                throw new IllegalStateException("Reference already released");
            }
            if (--refCount == 0) {
                toRelease = value;
                value = null;
            }
        }
        if (toRelease != null && releaser != null) {
            releaser.release(toRelease);
        }
    }

    public synchronized int getRefCountTestOnly() {
        return refCount;
    }
}
