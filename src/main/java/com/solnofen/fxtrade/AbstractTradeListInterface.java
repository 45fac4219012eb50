package com.solnofen.fxtrade;

import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Trade;

/**
 * Implemented by the host activity; AbstractTradesListFragment casts getActivity() to this type,
 * so the activity must implement it.
 */
public interface AbstractTradeListInterface {
	public void requestCloseTrade(FxClient.CompletionHandler<CloseTradeResponse> closeTradeHandler, Trade trade);
	public void modifyOrder(int  units, TradeRowView row);
	public void modifyTrade(int  units, TradeRowView row);
}
