package com.solnofen.fxtrade.sdk.network.legacy;

import android.util.SparseArray;

import com.solnofen.fxtrade.sdk.FxClientError;

/** Test access to the package-private legacy error table. */
public final class ErrorMapAccess {
    public static SparseArray<FxClientError.ErrorCode> map() {
        return ErrorMap.initializeErrorMap();
    }
}
