package com.solnofen.fxtrade;

import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Trade;

/**
 * Implemented by the host activity; AbstractTradesListFragment and AbstractTradeListFragment cast
 * getActivity() to this type, so the activity must implement it. The newer lists close trades and
 * cancel orders through it (ClosingInterface) and hand it the row views of the list with that id.
 */
public interface AbstractTradeListInterface extends ClosingInterface {
	public void requestCloseTrade(FxClient.CompletionHandler<CloseTradeResponse> closeTradeHandler, Trade trade);
	public void modifyOrder(int  units, TradeRowView row);
	public void modifyTrade(int  units, TradeRowView row);
	public void registerRow(int listId, TradeRowView row);
	public void unregisterRow(int listId, TradeRowView row);
}
