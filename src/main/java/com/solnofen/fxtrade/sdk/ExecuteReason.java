package com.solnofen.fxtrade.sdk;

/**
 * A list of reasons which will appear in account transactions /
 * trades for a particular detail.  These can be browsed to
 * gain insight into what caused either a transaction or
 * trade to be triggered.
 */
public enum ExecuteReason {
   /**
    * Reordering or inserting constants changes ordinal() and compareTo for every constant after
    * the change.
    */
   UNKNOWN,
   CLIENT_REQUEST,
   MIGRATION,
   REPLACES_ORDER,
   TIME_IN_FORCE_EXPIRED,
   ORDER_FILLED,
   INSUFFICIENT_MARGIN,
   BOUNDS_VIOLATION,
   UNITS_VIOLATION,
   STOP_LOSS_VIOLATION,
   TAKE_PROFIT_VIOLATION,
   MARKET_HALTED,
   ACCOUNT_NON_TRADABLE,
   NO_NEW_POSITION_ALLOWED,
   INSUFFICIENT_LIQUIDITY,
   TRAILING_STOP_VIOLATION,
   NEW_ACCOUNT,
   ADJUSTMENT,
   FUNDS,
   CURRENSEE_MONTHLY,
   CURRENSEE_PERFORMANCE,
   SDR_REPORTING,
   NO_REASON
}
