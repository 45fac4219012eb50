/*
 * List screen of open trades. It closes a trade directly when the position rules allow it;
 * otherwise a confirmation dialog offers to close the oldest matching trade instead.
 * subscribeTradeUpdates fetches trades for an account, and onTradesReceived refreshes the rules
 * from the position report before passing the list on. closeTrade reports success or failure
 * through dialogs and refreshes the adapter. The rules object from getRules gates both the direct
 * close and the oldest-trade lookup.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.TradeCache;
import unnamed.TradeDialogs;
import unnamed.TradeFacade;
import unnamed.TradeList;

public class TradesFragment extends AbstractTradeListFragment {
    public TextView statusText;
    public FrameLayout contentFrame;

    @Override
    public String getScreenName() {
        return "Trades";
    }

    @Override
    public int getItemLayoutId() {
        return 2131558579;
    }

    public final boolean canCloseDirectly(AbstractTrade trade) {
        TradeCache cache = getRules();

        // Without rules, every trade can be closed directly.
        return cache == null || cache.canCloseTrade(trade);
    }

    public final void closeTrade(final Trade trade, final Price lastPrice, ClosingInterface.EnforceOption option) {

        // Closes through the list interface under the "Trades" label; onSuccess shows the
        // closed-trade dialog and reloads the adapter.
        tradeListInterface.closeTrade(trade, option, "Trades", false, new TradeFacade.Callback<CloseTradeResponse>() {
            @Override
            public void onSuccess(CloseTradeResponse result) {
                TradeDialogs.createTradeClosedDialog(getActivity(), trade.getInstrument(), result).show();
                tradesAdapter.refresh();
            }

            @Override
            public void onError(final Exception ex) {
                // With a tradeable price, an error alert is shown, worded by whether the adapter
                // still holds the trade; otherwise the market-closed dialog is shown instead.
                if (lastPrice.isTradeable()) {
                    int messageId = tradesAdapter.findTrade(trade.getTradeId()) == null
                            ? com.solnofen.fxtrade.core.model.R.string.trade_doesnt_exist_explanation
                            : com.solnofen.fxtrade.core.model.R.string.error_closing_trade;

                    TradeDialogs.createAlert(getActivity(), com.solnofen.fxtrade.core.model.R.string.trade_close_error, messageId).show();
                    tradesAdapter.refresh();
                } else {
                    ((ImageViewActivity) getActivity()).showSimpleDialog(getString(com.solnofen.fxtrade.core.model.R.string.market_closed),
                            getString(com.solnofen.fxtrade.core.model.R.string.market_halted_explanation),
                            "HaltedIconClickedDialog", true,
                            getString(2131952598),  com.solnofen.fxtrade.core.model.R.string.view_hours);
                }

            }
        });
    }

    /**
     * Static entry point that the dialog's OK handler uses to close a trade on the given fragment.
     */
    public static void closeTradeFor(TradesFragment tf, final Trade trade, final Price lastPrice,
                                      ClosingInterface.EnforceOption option) {
        tf.closeTrade(trade, lastPrice, option);
    }

    /**
     * Signed distance from entry to exit in pips: positive when a BUY moved up or a non-BUY moved
     * down. The result is rounded to one decimal with HALF_EVEN, e.g. a difference of 0.000125
     * with a pip of 0.0001 gives 1.25, rounded to 1.2, and -1.2 on a SELL. A zero pip makes divide
     * throw ArithmeticException.
     */
    public final BigDecimal computePips(BigDecimal entry, BigDecimal exit, TradingSide side, BigDecimal pip) {
        BigDecimal diff = exit.subtract(entry);
        if (side != TradingSide.BUY) {
            diff = diff.negate();
        }
        return diff.divide(pip, 1, RoundingMode.HALF_EVEN);
    }

    @Override
    public void onCloseRequested(int position, final Price price) {
        final Trade t = (Trade) getTrades().get(position);
        Resources r = getResources();
        // The oldest trade is looked up only when rules exist. Since canCloseDirectly is true
        // without rules, the else branch below runs only when rules are present.
        final Trade current = getRules() == null ? null
                : getRules().getOldestTrade(t.getInstrument(), t.getSide(), t.getPrice());

        if (canCloseDirectly(t)) {
            closeTrade(t, price, ClosingInterface.EnforceOption.DEFAULT);
        }
        else {
            // When instrument data is missing, the symbol is logged and the method ends without a
            // dialog.
            Instrument inst = MainApplication.instance.findInstrument(current.getInstrument());
            if (inst == null) {
                Logger.log("Could not retrieve Instrument for symbol '%s'",
                        current.getInstrument());
                return;
            }
            // A BUY trade is priced at the bid, and any other side at the ask.
            BigDecimal marketPrice = current.getSide() == TradingSide.BUY
                    ? price.getBidPrice() : price.getAskPrice();
            // Number of decimals in the display precision, e.g. 0.00010 strips to 0.0001 and gives
            // 4; it sets the decimals of the units text.
            int displayScaling = inst.getDisplayPrecision().stripTrailingZeros().scale();
            String pips = NumberFormatter.format(computePips(current.getAmount(),
                    marketPrice, current.getSide(),inst.getPip()), r.getConfiguration().locale, 1,
                    6);
            String tradingSide = current.getSide() == TradingSide.BUY ? "Long"  :
                    "Short";
            final Resources resources = getResources();
            String oldestUnits = NumberFormatter.format(current.getAmount(),
                    resources.getConfiguration().locale, displayScaling,
                    6);

            // simple alert dialog
            new AlertDialog.Builder(getActivity())
                    .setTitle(com.solnofen.fxtrade.core.model.R.string.nfa_close_oldest_trade_instead)
                    .setMessage(resources.getString(com.solnofen.fxtrade.core.model.R.string.nfa_cannot_close_trade,
                            tradingSide, oldestUnits,
                            pips, resources.getString(com.solnofen.fxtrade.core.model.R.string.pips)))
                    .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK closes the oldest trade, not the one requested, with
                                    // SUPPRESS as the enforce option.
                                    closeTradeFor(TradesFragment.this, current, price, ClosingInterface.EnforceOption.SUPPRESS );
                                    dialog.dismiss();
                                }
                            }).
                    setNegativeButton(com.solnofen.fxtrade.core.model.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(true).
                    create()
                    .show();
        }
    }

    @Override
    public void onRowAttached(TradeRowView row) {
        // Rows register under the list view id while attached and unregister when detached.
        tradeListInterface.registerRow(R.id.list_view, row);
    }

    @Override
    public void onRowDetached(TradeRowView row) {
        tradeListInterface.unregisterRow(R.id.list_view, row);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the status line reads loading until the first trade fetch
        // succeeds.
        View view = inflater.inflate(2131558788, null);

        statusText = view.findViewById(R.id.status_text);
        contentFrame = view.findViewById(R.id.trades_list_content_frame);
        statusText.setText(com.solnofen.fxtrade.core.model.R.string.loading);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View listView = getListView();
        listView.setTag(R.id.pager_tracking_view_id, "TradesList");

        if(savedInstanceState != null) {
            // Restores the active flag, defaulting to true when the key is absent.
            setActive(savedInstanceState.getBoolean(getACTIVE_STATE_KEY(), true));
        }
    }

    @Override
    public void subscribeTradeUpdates(String accountId) {

        MainApplication.instance.getActiveClient().fetchTrades(
                "TradesListFragment#WatchTrades",
                accountId,
                new TradeFacade.Callback<TradeList<Trade>>() {
                    @Override
                    public void onSuccess(TradeList<Trade> result) {
                        // Results for an account that is no longer active are dropped, so a late
                        // reply cannot show another account's trades.
                        if (accountId.equals(MainApplication.instance.getActiveAccount().accountId())) {
                            onTradesReceived(result, accountId);

                            // The status text is replaced after every accepted fetch.
                            statusText.setText(com.solnofen.fxtrade.core.model.R.string.no_open_trades_new);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        Logger.logError(ex, "watchTrades error");
                    }
                });
    }

    @Override
    public void onTradesReceived(TradeList<? extends AbstractTrade> trades, String accountId) {
        TradeFacade tradeFacade = MainApplication.instance.getActiveClient();

        // Without an active client the trades are ignored, and super never receives them.
        if(tradeFacade == null) {
            return;
        }

        // Rules are replaced before super runs, so anything super triggers reads the new position
        // report.
        setRules(tradeFacade.getPositionReport(accountId));

        super.onTradesReceived(trades, accountId);
    }

    @Override
    public String getSubscriptionId() {
        return "TradesListFragment#WatchPrices";
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        TradeFacade tradeFacade = MainApplication.instance.getActiveClient();

        if(tradeFacade == null) {
            return;
        }

        // Clears the cache under the same tag that subscribeTradeUpdates fetched with;
        // getSubscriptionId returns a different tag.
        tradeFacade.clearInstrumentCache("TradesListFragment#WatchTrades");
    }
}
