/*
 * Translates transaction type strings and reason strings into the TransactionType and
 * ExecuteReason enums through two fixed lookup maps. Each lookup falls back to a default constant
 * for a string its map lacks. The same string can resolve differently in the two maps:
 * STOP_LOSS_ORDER becomes TRADE_UPDATE_STOP_LOSS as a type and STOP_LOSS_ORDER as a reason.
 */
package com.solnofen.fxtrade.sdk.network.network;

import com.solnofen.fxtrade.sdk.ExecuteReason;
import com.solnofen.fxtrade.sdk.TransactionType;

import java.util.HashMap;
import java.util.Map;

public class V20TransactionTypeReason {

    public static ExecuteReason getExecuteReason(String type) {
        // No null key is ever put, so a null string, like any unlisted one, fails containsKey and
        // returns NO_REASON.
        if(!executeReasons.containsKey(type))
            return ExecuteReason.NO_REASON;

        return executeReasons.get(type);
    }

    public static TransactionType getTransactionType(String type){
        // Uses the same fallback, giving UNKNOWN for any string not in transactionTypes.
        if(!transactionTypes.containsKey(type))
            return TransactionType.UNKNOWN;

        return transactionTypes.get(type);
    }

    /**
     * Built with double-brace initialization as an anonymous HashMap subclass. The map stays
     * public and mutable, so any put made elsewhere changes what getTransactionType returns.
     */
    public static final Map<String,TransactionType> transactionTypes = new HashMap<String,TransactionType>(){{
        put("ORDER_FILL", TransactionType.ORDER_FILLED);
        put("TRANSFER_FUNDS", TransactionType.TRANSFER_FUNDS);
        put("MARKET_ORDER", TransactionType.MARKET_ORDER);
        put("ORDER_CANCEL", TransactionType.ORDER_CANCEL);
        // Both MARKET_IF_TOUCHED and MARKET_IF_TOUCHED_ORDER lead to
        // MARKET_IF_TOUCHED_ORDER_CREATE.
        put("MARKET_IF_TOUCHED", TransactionType.MARKET_IF_TOUCHED_ORDER_CREATE);
        put("LIMIT_ORDER", TransactionType.LIMIT_ORDER_CREATE);
        put("STOP_ORDER", TransactionType.STOP_ORDER_CREATE);
        put("TAKE_PROFIT_ORDER", TransactionType.TRADE_UPDATE_TAKE_PROFIT);
        put("STOP_LOSS_ORDER", TransactionType.TRADE_UPDATE_STOP_LOSS);
        put("GUARANTEED_STOP_LOSS_ORDER", TransactionType.TRADE_UPDATE_GUARANTEED_STOP_LOSS);
        put("DAILY_FINANCING", TransactionType.DAILY_FINANCING);
        put("MARKET_IF_TOUCHED_ORDER", TransactionType.MARKET_IF_TOUCHED_ORDER_CREATE);
        put("TRAILING_STOP_LOSS_ORDER", TransactionType.TRADE_UPDATE_TRAILING_STOP);
        put("CREATE", TransactionType.CREATE);
        put("CLIENT_CONFIGURE", TransactionType.CLIENT_CONFIGURE);
        // This repeats a key put above. The later put replaces the earlier one, so both
        // puts give the same value and TRAILING_STOP_LOSS_ORDER resolves to TRADE_UPDATE_TRAILING_STOP.
        put("TRAILING_STOP_LOSS_ORDER", TransactionType.TRADE_UPDATE_TRAILING_STOP);
        // Each reject string maps onto the constant of the same name.
        put("MARKET_IF_TOUCHED_ORDER_REJECT", TransactionType.MARKET_IF_TOUCHED_ORDER_REJECT);
        put("ORDER_CANCEL_REJECT", TransactionType.ORDER_CANCEL_REJECT);
        put("TAKE_PROFIT_ORDER_REJECT", TransactionType.TAKE_PROFIT_ORDER_REJECT);
        put("STOP_LOSS_ORDER_REJECT", TransactionType.STOP_LOSS_ORDER_REJECT);
        put("TRAILING_STOP_LOSS_ORDER_REJECT", TransactionType.TRAILING_STOP_LOSS_ORDER_REJECT);
    }};

    public static final Map<String,ExecuteReason> executeReasons = new HashMap<String,ExecuteReason>(){{
        put("MARKET_ORDER_TRADE_CLOSE", ExecuteReason.MARKET_ORDER_TRADE_CLOSE);
        put("FIFO_VIOLATION", ExecuteReason.FIFO_VIOLATION);
        put("FIFO_VIOLATION_SAFEGUARD_PARTIAL_CLOSE_VIOLATION", ExecuteReason.FIFO_VIOLATION_SAFEGUARD_PARTIAL_CLOSE_VIOLATION);
        put("FIFO_VIOLATION_SAFEGUARD_VIOLATION", ExecuteReason.FIFO_VIOLATION_SAFEGUARD_VIOLATION);
        put("TAKE_PROFIT_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD", ExecuteReason.TAKE_PROFIT_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD);
        put("STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD", ExecuteReason.STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD);
        put("TRAILING_STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD", ExecuteReason.TRAILING_STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD);
        put("TAKE_PROFIT_ORDER", ExecuteReason.TAKE_PROFIT_ORDER);
        put("STOP_LOSS_ORDER", ExecuteReason.STOP_LOSS_ORDER);
        put("GUARANTEED_STOP_LOSS_ORDER", ExecuteReason.GUARANTEED_STOP_LOSS_ORDER);
        put("TRAILING_STOP_LOSS_ORDER", ExecuteReason.TRAILING_STOP_LOSS_ORDER);
        // Keys come from each constant's name(), so the string CLIENT_REQUEST resolves to
        // CLIENT_REQUEST, and the key follows any rename of the constant.
        put(ExecuteReason.CLIENT_REQUEST.name(), ExecuteReason.CLIENT_REQUEST);
        put(ExecuteReason.LINKED_TRADE_CLOSED.name(), ExecuteReason.LINKED_TRADE_CLOSED);
    }};


}
