package com.solnofen.fxtrade.sdk.network;

import android.util.LongSparseArray;

import java.util.List;

/**
 * UpdateInfo is a generic way to return info on items (e.g. orders/trades)
 * that have been updated or closed since the last update.
 */
public class UpdateInfo<T> {

    private List<Long> mClosed;
    private LongSparseArray<T> mUpdated;

    /**
     * Both collections are stored as passed, not copied, so later changes by the caller show
     * through the getters.
     */
    public UpdateInfo(List<Long> closed, LongSparseArray<T> updated) {
        mClosed = closed;
        mUpdated = updated;
    }

    public List<Long> getClosed() {
        return mClosed;
    }
    
    public LongSparseArray<T> getUpdated() {
        return mUpdated;
    }
}
