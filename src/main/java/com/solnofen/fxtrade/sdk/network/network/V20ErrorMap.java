/*
 * Turns the numeric error codes in server responses into the client's coarser error categories
 * through a lookup table that is rebuilt on each call. Callers look a code up in the returned
 * SparseArray.
 */
package com.solnofen.fxtrade.sdk.network.network;

import android.util.SparseArray;

import com.solnofen.fxtrade.sdk.FxClientError;

public class V20ErrorMap {

	/**
	 * Each call builds a new table, so a caller should build it once and keep it rather than call
	 * this per error.
	 */
	static SparseArray<FxClientError.ErrorCode> initializeErrorMap() {

		// SparseArray maps int keys without boxing. Keys are stored sorted and looked up by binary
		// search.
		SparseArray<FxClientError.ErrorCode> errorMap = new SparseArray<FxClientError.ErrorCode>();

		// Keys go in ascending order, from 2 through 69 with no gaps, then 104. A code outside
		// these, such as 1 or 70, has no entry, and get(code) returns null unless the caller
		// passes a default.
		errorMap.put(2, FxClientError.ErrorCode.ACCOUNT_BUSY);
		errorMap.put(3, FxClientError.ErrorCode.ACCOUNT_LOCKED);
		errorMap.put(4, FxClientError.ErrorCode.ACCOUNT_NOT_TRADABLE);
		// Several codes collapse to UNKNOWN, so a caller cannot tell those codes apart after
		// mapping.
		errorMap.put(5, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(6, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(7, FxClientError.ErrorCode.INSUFFICIENT_FUNDS);
		errorMap.put(8, FxClientError.ErrorCode.INSUFFICIENT_MARGIN);
		errorMap.put(9, FxClientError.ErrorCode.INTERNAL_SERVER_ERROR);
		errorMap.put(10, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(11, FxClientError.ErrorCode.UNKNOWN);
		// Many codes share one category. INVALID_ARGUMENT covers 12, 14 to 18 and 22 to 28, and
		// INVALID_CURRENCY covers 13 and 20.
		errorMap.put(12, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(13, FxClientError.ErrorCode.INVALID_CURRENCY);
		errorMap.put(14, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(15, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(16, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(17, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(18, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(19, FxClientError.ErrorCode.INVALID_STOPLOSS);
		errorMap.put(20, FxClientError.ErrorCode.INVALID_CURRENCY);
		errorMap.put(21, FxClientError.ErrorCode.INVALID_TAKEPROFIT);
		errorMap.put(22, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(23, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(24, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(25, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(26, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(27, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(28, FxClientError.ErrorCode.INVALID_ARGUMENT);
		errorMap.put(29, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(30, FxClientError.ErrorCode.UNKNOWN);
		// MAX_OPEN_TRADES is also the result for 68, so both codes look the same to callers.
		errorMap.put(31, FxClientError.ErrorCode.MAX_OPEN_TRADES);
		errorMap.put(32, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(33, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(34, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(35, FxClientError.ErrorCode.UNKNOWN); 
		errorMap.put(36, FxClientError.ErrorCode.UNKNOWN); 
		errorMap.put(37, FxClientError.ErrorCode.UNKNOWN); 
		errorMap.put(38, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(39, FxClientError.ErrorCode.RATE_LIMIT);
		errorMap.put(40, FxClientError.ErrorCode.SERVICE_UNAVAILABLE);
		errorMap.put(41, FxClientError.ErrorCode.INSTRUMENT_HALTED);
		errorMap.put(42, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(43, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(44, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(45, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(46, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(47, FxClientError.ErrorCode.UNKNOWN); 
		errorMap.put(48, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(49, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(50, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(51, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(52, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(53, FxClientError.ErrorCode.FIFO); 
		errorMap.put(54, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(55, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(56, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(57, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(58, FxClientError.ErrorCode.MAX_POSITION_CLOSE);
		errorMap.put(59, FxClientError.ErrorCode.ACCOUNT_IN_MARGIN_CALL);
		errorMap.put(60, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(61, FxClientError.ErrorCode.INSUFFICIENT_LIQUIDITY);
		errorMap.put(62, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(63, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(64, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(65, FxClientError.ErrorCode.INVALID_PRECISION);
		errorMap.put(66, FxClientError.ErrorCode.FLAGGED_FOR_MARGIN_CLOSE);
		errorMap.put(67, FxClientError.ErrorCode.UNKNOWN);
		errorMap.put(68, FxClientError.ErrorCode.MAX_OPEN_TRADES);
		errorMap.put(69, FxClientError.ErrorCode.MAX_OPEN_ORDERS); 
		// 104 stands apart from the contiguous range. Codes 70 to 103 stay unmapped.
		errorMap.put(104, FxClientError.ErrorCode.UNKNOWN);

		return errorMap;
	}

}
