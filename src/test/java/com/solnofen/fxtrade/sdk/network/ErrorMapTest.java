package com.solnofen.fxtrade.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.SparseArray;

import com.solnofen.fxtrade.sdk.FxClientError.ErrorCode;
import com.solnofen.fxtrade.sdk.network.legacy.ErrorMapAccess;
import com.solnofen.fxtrade.sdk.network.network.V20ErrorMapAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's "code: message" refusals become these FxClientError codes, in both APIs. A code
 * the tables do not list reads as null, which the network managers turn into UNKNOWN.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorMapTest {

    private static void assertMapsServerCodes(SparseArray<ErrorCode> map) {
        assertEquals(ErrorCode.INVALID_ARGUMENT, map.get(14));   // units 0
        assertEquals(ErrorCode.INVALID_CURRENCY, map.get(13));
        assertEquals(ErrorCode.INVALID_STOPLOSS, map.get(19));
        assertEquals(ErrorCode.INVALID_TAKEPROFIT, map.get(21));
        assertEquals(ErrorCode.INSUFFICIENT_MARGIN, map.get(8));
        assertEquals(ErrorCode.FIFO, map.get(53));
        assertEquals(ErrorCode.MAX_POSITION_CLOSE, map.get(58));
        assertEquals(ErrorCode.INVALID_PRECISION, map.get(65));
        assertNull(map.get(1));
        assertNull(map.get(80));
    }

    @Test
    public void legacyCodes() {
        assertMapsServerCodes(ErrorMapAccess.map());
    }

    @Test
    public void v20Codes() {
        assertMapsServerCodes(V20ErrorMapAccess.map());
    }
}
