/*
 * Declares closing an order and closing a trade, each taking an enforce option, a reason, a
 * confirmed flag and a callback that receives the result.
 */
package com.solnofen.fxtrade;

import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Trade;

import unnamed.TradeFacade;

public abstract interface ClosingInterface
{
  public abstract void closeOrder(Order order, EnforceOption enforceOption, String reason, boolean confirmed, TradeFacade.Callback callback);
  
  public abstract void closeTrade(Trade trade, EnforceOption enforceOption, String reason, boolean confirmed, TradeFacade.Callback<CloseTradeResponse> callback);
  
  public static enum EnforceOption
  {
    DEFAULT,  SUPPRESS,  REQUIRE;
  }
}
