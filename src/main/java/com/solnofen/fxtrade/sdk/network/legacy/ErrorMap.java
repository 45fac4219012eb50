/*
 * Builds the table that turns numeric error codes from the legacy service into
 * FxClientError.ErrorCode values. Codes 2 through 69 are each listed, plus 104. Many of them fall
 * back to UNKNOWN, and several distinct codes share INVALID_ARGUMENT, INVALID_CURRENCY or
 * MAX_OPEN_TRADES.
 */
package com.solnofen.fxtrade.sdk.network.legacy;

import android.util.SparseArray;

import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.FxClientError.ErrorCode;

public class ErrorMap {
    /**
     * Package-private and static, this creates and fills a new SparseArray on every call, so a
     * caller should keep the result rather than rebuild it for each lookup. SparseArray.get
     * returns null for a code that was never put, such as 1 or 70, so a lookup needs its own
     * fallback.
     */
    static SparseArray<FxClientError.ErrorCode> initializeErrorMap(){
    	SparseArray<FxClientError.ErrorCode> errorMap = new SparseArray<FxClientError.ErrorCode>();
    	// Keys are int codes, and putting the same key twice would silently overwrite the first
    	// entry, so each code appears only once.
    	errorMap.put(2, ErrorCode.ACCOUNT_BUSY );
    	errorMap.put(3, ErrorCode.ACCOUNT_LOCKED );
    	errorMap.put(4, ErrorCode.ACCOUNT_NOT_TRADABLE );
    	// An explicit UNKNOWN entry yields a value while an absent code yields null, so a caller
    	// sees these two cases differently.
    	errorMap.put(5, ErrorCode.UNKNOWN );
    	errorMap.put(6, ErrorCode.UNKNOWN );
    	errorMap.put(7, ErrorCode.INSUFFICIENT_FUNDS );
    	errorMap.put(8, ErrorCode.INSUFFICIENT_MARGIN );
    	errorMap.put(9, ErrorCode.INTERNAL_SERVER_ERROR );
    	errorMap.put(10, ErrorCode.UNKNOWN );
    	errorMap.put(11, ErrorCode.UNKNOWN );
    	errorMap.put(12, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(13, ErrorCode.INVALID_CURRENCY );
    	errorMap.put(14, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(15, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(16, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(17, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(18, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(19, ErrorCode.INVALID_STOPLOSS );
    	errorMap.put(20, ErrorCode.INVALID_CURRENCY );
    	errorMap.put(21, ErrorCode.INVALID_TAKEPROFIT );
    	errorMap.put(22, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(23, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(24, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(25, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(26, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(27, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(28, ErrorCode.INVALID_ARGUMENT );
    	errorMap.put(29, ErrorCode.UNKNOWN );
    	errorMap.put(30, ErrorCode.UNKNOWN );
    	errorMap.put(31, ErrorCode.MAX_OPEN_TRADES );
    	errorMap.put(32, ErrorCode.UNKNOWN );
    	errorMap.put(33, ErrorCode.UNKNOWN );
    	errorMap.put(34, ErrorCode.UNKNOWN );
    	errorMap.put(35, ErrorCode.UNKNOWN );
    	errorMap.put(36, ErrorCode.UNKNOWN );
    	errorMap.put(37, ErrorCode.UNKNOWN );
    	errorMap.put(38, ErrorCode.UNKNOWN );
    	errorMap.put(39, ErrorCode.RATE_LIMIT );
    	errorMap.put(40, ErrorCode.SERVICE_UNAVAILABLE );
    	errorMap.put(41, ErrorCode.INSTRUMENT_HALTED );
    	errorMap.put(42, ErrorCode.UNKNOWN );
    	errorMap.put(43, ErrorCode.UNKNOWN );
    	errorMap.put(44, ErrorCode.UNKNOWN );
    	errorMap.put(45, ErrorCode.UNKNOWN );
    	errorMap.put(46, ErrorCode.UNKNOWN );
    	errorMap.put(47, ErrorCode.UNKNOWN );
    	errorMap.put(48, ErrorCode.UNKNOWN );
    	errorMap.put(49, ErrorCode.UNKNOWN );
    	errorMap.put(50, ErrorCode.UNKNOWN );
    	errorMap.put(51, ErrorCode.UNKNOWN );
    	errorMap.put(52, ErrorCode.UNKNOWN );
    	errorMap.put(53, ErrorCode.FIFO );
    	errorMap.put(54, ErrorCode.UNKNOWN );
    	errorMap.put(55, ErrorCode.UNKNOWN );
    	errorMap.put(56, ErrorCode.UNKNOWN );
    	errorMap.put(57, ErrorCode.UNKNOWN );
    	errorMap.put(58, ErrorCode.MAX_POSITION_CLOSE );
    	errorMap.put(59, ErrorCode.ACCOUNT_IN_MARGIN_CALL );
    	errorMap.put(60, ErrorCode.UNKNOWN );
    	errorMap.put(61, ErrorCode.INSUFFICIENT_LIQUIDITY );
    	errorMap.put(62, ErrorCode.UNKNOWN );
    	errorMap.put(63, ErrorCode.UNKNOWN );
    	errorMap.put(64, ErrorCode.UNKNOWN );
    	errorMap.put(65, ErrorCode.INVALID_PRECISION );
    	errorMap.put(66, ErrorCode.FLAGGED_FOR_MARGIN_CLOSE );
    	errorMap.put(67, ErrorCode.UNKNOWN );
    	errorMap.put(68, ErrorCode.MAX_OPEN_TRADES );
    	errorMap.put(69, ErrorCode.MAX_OPEN_ORDERS );
    	// 104 stands apart from the 2 to 69 run; codes 70 through 103 are absent and return null.
    	errorMap.put(104, ErrorCode.UNKNOWN );
    	
    	// The caller owns the returned array; nothing here keeps a reference to it.
    	return errorMap;
    
    }
}
