/*
 * Contract a trading screen offers its helpers: access to the context, activity, account,
 * instrument, price, side and trade stream, a check for an open trade, and commands to clear a
 * pending trade, reload, finish or open a trade dialog.
 */
package com.solnofen.fxtrade;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import unnamed.TradeList;
import unnamed.OrderRequest;

public interface TradingScreen {
    Context getAppContext();
    FxAccount getAccount();
    FragmentActivity getActivity();
    Instrument getInstrument();
    Price getPrice2();
    TradingSide getTradingSide();
    void clearPendingTrade();
    void finish();
    void reload();
    void showTradeDialog(String underlying, OpenTradeFragment.TradeType trade, boolean chart, OrderRequest pending);
    TradeList<Trade> getTradeStream();
    boolean hasOpenTrade();
}
