package com.solnofen.fxtrade.sdk.network.network;

import android.util.SparseArray;

import com.solnofen.fxtrade.sdk.FxClientError;

/** Test access to the package-private v20 error table. */
public final class V20ErrorMapAccess {
    public static SparseArray<FxClientError.ErrorCode> map() {
        return V20ErrorMap.initializeErrorMap();
    }
}
