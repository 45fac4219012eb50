/*
 * Translates a legacy transaction record, identified by a type string plus an integer completion
 * code, into a pair of TransactionType and ExecuteReason. A static map is filled once when the
 * class is initialised, keyed by LegacyTypeCode built from the string constants below.
 * getTransactionTypeReason builds a fresh key from its arguments and looks it up. Callers receive
 * the instance stored in the map, or null when the pair has no entry. The table itself is the only
 * logic; changing a mapping means editing its put calls.
 */
package com.solnofen.fxtrade.sdk.network.legacy;

import com.solnofen.fxtrade.sdk.ExecuteReason;
import com.solnofen.fxtrade.sdk.TransactionType;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one result of the legacy lookup: the transaction type and the reason that explains it.
 * Instances come only from the static table, so the same object is handed to every caller asking
 * for the same pair.
 */
public class TransactionTypeReason {

	/**
	 * Package-private, so only code in this package can add mappings; every call shown here passes
	 * non-null enum constants.
	 */
	TransactionTypeReason(TransactionType type, ExecuteReason reason) {
		this.type = type;
		this.reason = reason;
	}

	public TransactionType getType() {
		return type;
	}

	/**
	 * Entries without a specific cause store NO_REASON rather than null, so callers can read the
	 * reason without a null check once the lookup itself succeeded.
	 */
	public ExecuteReason getReason() {
		return reason;
	}

	/**
	 * Assigned only in the constructor and never changed here, which lets shared instances be
	 * returned from the map to many callers.
	 */
	private TransactionType type;
	private ExecuteReason reason;


	/**
	 * A new LegacyTypeCode is built per call and used as the HashMap key, so a hit requires
	 * LegacyTypeCode equality and hash codes to depend on its type and code values. For example,
	 * ("CloseOrder", 108) yields ORDER_CANCEL with INSUFFICIENT_MARGIN, while ("CloseOrder", 999)
	 * or an unknown type string returns null, which callers must handle.
	 */
	public static TransactionTypeReason getTransactionTypeReason(String type, int completionCode ) {
		return transactionMap.get(new LegacyTypeCode(type, completionCode));
	}
	
	/**
	 * These literals are the exact type strings matched against incoming records; altering one
	 * changes which inputs resolve to every entry that uses it.
	 */
	static final String buyStop = "BuyStop"; 
	static final String sellStop = "SellStop";
    static final String buyEntry = "BuyEntry";
    static final String sellEntry = "SellEntry";
	static final String buyLimit = "BuyLimit";
	static final String sellLimit = "SellLimit";
	static final String buyMarket = "BuyMarket";
	static final String sellMarket = "SellMarket";
	static final String closeTradeB = "CloseTradeB";
	static final String closeTradeS = "CloseTradeS";
	static final String closeOrder = "CloseOrder";
	static final String changeTrade = "ChangeTrade";
	static final String changeMargin = "ChangeMargin";
	static final String changeOrder = "ChangeOrder";
	static final String interest = "Interest";
	static final String createAccount = "CreateAccount";
	static final String marginCallEntered = "MarginCallEntered";
	static final String marginCallResolved = "MarginCallResolved";
	static final String addFunds = "AddFunds";
	static final String delFunds = "DelFunds";
	static final String addFundsTransfer = "AddFundsTransfer";
	static final String delFundsTransfer = "DelFundsTransfer";
	static final String dbFunds = "DbFunds";
	static final String crFunds = "CrFunds";
	static final String addFundsDivTransfer = "AddFundsDivTransfer";
	static final String delFundsDivTransfer = "delFundsDivTransfer";
	static final String fee = "Fee";
	
	/**
	 * Filled during static initialisation and never modified afterwards in this class, so it is
	 * complete before the lookup method can run.
	 */
	private static final Map<LegacyTypeCode, TransactionTypeReason> transactionMap;
	static {
		// The anonymous HashMap subclass fills itself in its instance initializer. Because put
		// replaces an existing value, adding a pair that is already present silently overrides the
		// earlier mapping.
		transactionMap = new HashMap<LegacyTypeCode, TransactionTypeReason>() {
			{ 
				// Orders
				put(new LegacyTypeCode(buyMarket, 100), new TransactionTypeReason(TransactionType.MARKET_ORDER_CREATE, ExecuteReason.NO_REASON));
				// For market orders the code alone picks the result: 100 is the creation, 122 a
				// migrated open, and 105 and 140 to 143 all collapse to ORDER_FILLED. The sell
				// entries below repeat the same codes, so buy and sell resolve identically.
				put(new LegacyTypeCode(buyMarket, 105), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(buyMarket, 122), new TransactionTypeReason(TransactionType.MIGRATE_TRADE_OPEN, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(buyMarket, 140), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(buyMarket, 141), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(buyMarket, 142), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(buyMarket, 143), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));
								
				put(new LegacyTypeCode(sellMarket, 100), new TransactionTypeReason(TransactionType.MARKET_ORDER_CREATE, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(sellMarket, 105), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(sellMarket, 122), new TransactionTypeReason(TransactionType.MIGRATE_TRADE_OPEN, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(sellMarket, 140), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(sellMarket, 141), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(sellMarket, 142), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(sellMarket, 143), new TransactionTypeReason(TransactionType.ORDER_FILLED, ExecuteReason.NO_REASON));

				
				// Stop orders have only code 100; BuyStop or SellStop with any other code returns
				// null.
				put(new LegacyTypeCode(buyStop, 100), new TransactionTypeReason(TransactionType.STOP_ORDER_CREATE, ExecuteReason.CLIENT_REQUEST));
				put(new LegacyTypeCode(sellStop, 100), new TransactionTypeReason(TransactionType.STOP_ORDER_CREATE, ExecuteReason.CLIENT_REQUEST));
				
				put(new LegacyTypeCode(buyEntry, 100), new TransactionTypeReason(TransactionType.MARKET_IF_TOUCHED_ORDER_CREATE, ExecuteReason.CLIENT_REQUEST));
				// Code 122 keeps the same order type as code 100 but swaps CLIENT_REQUEST for
				// MIGRATION, and the limit entries follow the same pattern.
				put(new LegacyTypeCode(buyEntry, 122), new TransactionTypeReason(TransactionType.MARKET_IF_TOUCHED_ORDER_CREATE, ExecuteReason.MIGRATION));
				put(new LegacyTypeCode(sellEntry, 100), new TransactionTypeReason(TransactionType.MARKET_IF_TOUCHED_ORDER_CREATE, ExecuteReason.CLIENT_REQUEST));
				put(new LegacyTypeCode(sellEntry, 122), new TransactionTypeReason(TransactionType.MARKET_IF_TOUCHED_ORDER_CREATE, ExecuteReason.MIGRATION));
				
				put(new LegacyTypeCode(buyLimit, 100), new TransactionTypeReason(TransactionType.LIMIT_ORDER_CREATE, ExecuteReason.CLIENT_REQUEST));
				put(new LegacyTypeCode(buyLimit, 122), new TransactionTypeReason(TransactionType.LIMIT_ORDER_CREATE, ExecuteReason.MIGRATION));
				put(new LegacyTypeCode(sellLimit, 100), new TransactionTypeReason(TransactionType.LIMIT_ORDER_CREATE, ExecuteReason.CLIENT_REQUEST));
				put(new LegacyTypeCode(sellLimit, 122), new TransactionTypeReason(TransactionType.LIMIT_ORDER_CREATE, ExecuteReason.MIGRATION));

				// Trades
				put(new LegacyTypeCode(closeTradeB, 100), new TransactionTypeReason(TransactionType.TRADE_CLOSE, ExecuteReason.NO_REASON));
				// Trade closes differ by code: 102 stop loss, 103 take profit, 104 margin
				// closeout, 122 migration and 126 trailing stop. CloseTradeS mirrors these codes
				// exactly, so the side is not carried in the result.
				put(new LegacyTypeCode(closeTradeB, 102), new TransactionTypeReason(TransactionType.STOP_LOSS_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(closeTradeB, 103), new TransactionTypeReason(TransactionType.TAKE_PROFIT_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(closeTradeB, 104), new TransactionTypeReason(TransactionType.MARGIN_CLOSEOUT, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(closeTradeB, 122), new TransactionTypeReason(TransactionType.MIGRATE_TRADE_CLOSE, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(closeTradeB, 126), new TransactionTypeReason(TransactionType.TRAILING_STOP_FILLED, ExecuteReason.NO_REASON));
				
				put(new LegacyTypeCode(closeTradeS, 100), new TransactionTypeReason(TransactionType.TRADE_CLOSE, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(closeTradeS, 102), new TransactionTypeReason(TransactionType.STOP_LOSS_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(closeTradeS, 103), new TransactionTypeReason(TransactionType.TAKE_PROFIT_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(closeTradeS, 104), new TransactionTypeReason(TransactionType.MARGIN_CLOSEOUT, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(closeTradeS, 122), new TransactionTypeReason(TransactionType.MIGRATE_TRADE_CLOSE, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(closeTradeS, 126), new TransactionTypeReason(TransactionType.TRAILING_STOP_FILLED, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(changeTrade, 100), new TransactionTypeReason(TransactionType.TRADE_UPDATE, ExecuteReason.CLIENT_REQUEST));
				
				// Margin, order changes and account
				put(new LegacyTypeCode(changeMargin, 100), new TransactionTypeReason(TransactionType.SET_MARGIN_RATE, ExecuteReason.CLIENT_REQUEST));
				// ChangeOrder maps to ORDER_UPDATE with REPLACES_ORDER rather than CLIENT_REQUEST.
				put(new LegacyTypeCode(changeOrder, 100), new TransactionTypeReason(TransactionType.ORDER_UPDATE, ExecuteReason.REPLACES_ORDER));
				put(new LegacyTypeCode(closeOrder, 100), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.CLIENT_REQUEST));
				// Every CloseOrder entry has type ORDER_CANCEL and the code selects only the
				// reason. For example, 726 gives INSUFFICIENT_LIQUIDITY, and 105, 140 and 141 all
				// give ORDER_FILLED.
				put(new LegacyTypeCode(closeOrder, 101), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.TIME_IN_FORCE_EXPIRED));
				put(new LegacyTypeCode(closeOrder, 105), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.ORDER_FILLED));
				put(new LegacyTypeCode(closeOrder, 108), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.INSUFFICIENT_MARGIN));
				put(new LegacyTypeCode(closeOrder, 118), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.BOUNDS_VIOLATION));
				put(new LegacyTypeCode(closeOrder, 122), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.MIGRATION));
				put(new LegacyTypeCode(closeOrder, 140), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.ORDER_FILLED));
				put(new LegacyTypeCode(closeOrder, 141), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.ORDER_FILLED));
				put(new LegacyTypeCode(closeOrder, 711), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.UNITS_VIOLATION));
				put(new LegacyTypeCode(closeOrder, 714), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.STOP_LOSS_VIOLATION));
				put(new LegacyTypeCode(closeOrder, 715), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.TAKE_PROFIT_VIOLATION));
				put(new LegacyTypeCode(closeOrder, 722), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.MARKET_HALTED));
				put(new LegacyTypeCode(closeOrder, 723), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.ACCOUNT_NON_TRADABLE));
				put(new LegacyTypeCode(closeOrder, 724), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.NO_NEW_POSITION_ALLOWED));
				put(new LegacyTypeCode(closeOrder, 726), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.INSUFFICIENT_LIQUIDITY));
				put(new LegacyTypeCode(closeOrder, 730), new TransactionTypeReason(TransactionType.ORDER_CANCEL, ExecuteReason.TRAILING_STOP_VIOLATION));
				put(new LegacyTypeCode(interest, 107), new TransactionTypeReason(TransactionType.DAILY_INTEREST, ExecuteReason.REPLACES_ORDER));
				put(new LegacyTypeCode(createAccount, 200), new TransactionTypeReason(TransactionType.CREATE, ExecuteReason.NEW_ACCOUNT));
				// Both margin call entries share code 201, so only the type string separates
				// MARGIN_CALL_ENTER from MARGIN_CALL_EXIT.
				put(new LegacyTypeCode(marginCallEntered, 201), new TransactionTypeReason(TransactionType.MARGIN_CALL_ENTER, ExecuteReason.NO_REASON));
				put(new LegacyTypeCode(marginCallResolved, 201), new TransactionTypeReason(TransactionType.MARGIN_CALL_EXIT, ExecuteReason.NO_REASON));

				// Funding
				put(new LegacyTypeCode(addFunds, 109), new TransactionTypeReason(TransactionType.TRANSFER_FUNDS, ExecuteReason.CLIENT_REQUEST));
				// AddFunds resolves the same way for codes 109 and 601.
				put(new LegacyTypeCode(addFunds, 601), new TransactionTypeReason(TransactionType.TRANSFER_FUNDS, ExecuteReason.CLIENT_REQUEST));
				put(new LegacyTypeCode(delFunds, 602), new TransactionTypeReason(TransactionType.TRANSFER_FUNDS, ExecuteReason.CLIENT_REQUEST));
				put(new LegacyTypeCode(addFundsTransfer, 603), new TransactionTypeReason(TransactionType.TRANSFER_FUNDS, ExecuteReason.CLIENT_REQUEST));
				// Paired add and delete strings share a code and an identical result, as do
				// DbFunds and CrFunds under 606, so the direction of the money movement is not
				// kept in the returned object.
				put(new LegacyTypeCode(delFundsTransfer, 603), new TransactionTypeReason(TransactionType.TRANSFER_FUNDS, ExecuteReason.CLIENT_REQUEST));
				put(new LegacyTypeCode(dbFunds, 606), new TransactionTypeReason(TransactionType.TRANSFER_FUNDS, ExecuteReason.ADJUSTMENT));
				put(new LegacyTypeCode(crFunds, 606), new TransactionTypeReason(TransactionType.TRANSFER_FUNDS, ExecuteReason.ADJUSTMENT));
				put(new LegacyTypeCode(addFundsDivTransfer, 604), new TransactionTypeReason(TransactionType.TRANSFER_FUNDS, ExecuteReason.MIGRATION));
				put(new LegacyTypeCode(delFundsDivTransfer, 604), new TransactionTypeReason(TransactionType.TRANSFER_FUNDS, ExecuteReason.MIGRATION));
				// Fee entries all have type FEE; codes 605 and 651 to 653 each select a different
				// reason.
				put(new LegacyTypeCode(fee, 605), new TransactionTypeReason(TransactionType.FEE, ExecuteReason.FUNDS));
				put(new LegacyTypeCode(fee, 651), new TransactionTypeReason(TransactionType.FEE, ExecuteReason.CURRENSEE_MONTHLY));
				put(new LegacyTypeCode(fee, 652), new TransactionTypeReason(TransactionType.FEE, ExecuteReason.CURRENSEE_PERFORMANCE));
				put(new LegacyTypeCode(fee, 653), new TransactionTypeReason(TransactionType.FEE, ExecuteReason.SDR_REPORTING));

				
			}
		};
	}
}
