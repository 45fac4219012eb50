/*
 * Shows the open trades of the active account in a list and lets the user close them while
 * honouring FIFO rules. watch subscribes to open trades under WATCH_TRADES_KEY. Each update first
 * loads the account's FIFO rules into the base class, then hands the list to it, reveals the
 * new-trade button and replaces the loading text. unregisterListeners clears that same key.
 * cancelAbstractTrade either closes the tapped trade, after an optional confirmation, or, when
 * FIFO rules block it, offers to close the trade the rules pick instead; both paths end in
 * _closeTrade.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.FifoRules;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.logging.Log;

import java.math.BigDecimal;

public class TradesListFragment extends AbstractTradesListFragment {

    /**
     * Tag value set on the list view under R.id.portfolio_list_type in onViewCreated.
     */
    public static final String LIST_NAME_TAG_VALUE = "TradesList";

    /**
     * Key for the open-trades watch; watch registers under it and unregisterListeners clears it,
     * so both must use the same value.
     */
    private static final String WATCH_TRADES_KEY = "TradesListFragment#WatchTrades";
    /**
     * Price-watch key handed out through getWatchPricesKey.
     */
    private static final String WATCH_PRICES_KEY = "TradesListFragment#WatchPrices";
    private static final String TAG = TradesListFragment.class.getSimpleName();

    /**
     * Hidden in onCreateView and shown only after the first successful open-trades update in
     * watch.
     */
    View mNewTrade;
    /**
     * Shows the loading text until the first open-trades update arrives, then the no-open-trades
     * text.
     */
    TextView mEmptyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.trades_fragment, null);
        mEmptyTextView = layout.findViewById(R.id.trades_empty_text);
        mEmptyTextView.setText(R.string.loading);
        mNewTrade = layout.findViewById(R.id.new_trade_trades_fragment);
        mNewTrade.setVisibility(View.GONE);
        mNewTrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds new-trade arguments for the currently active account; the host activity
                // must be an ImageViewActivity or the cast throws.
                Bundle args = (new OpenTradeFragment.OpenTradeArgsBuilder(mTradeApplication.getActiveAccount())).createNewTradeArgs();
                ((ImageViewActivity)getActivity()).openOrderScreen(args);
            }
        });
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = getListView();
        lv.setTag(R.id.portfolio_list_type, LIST_NAME_TAG_VALUE);
    }

    @Override
    protected void unregisterListeners() {
        super.unregisterListeners();
        // Both the application and its client may be missing here, so each is checked before the
        // watch is cleared.
        if (mTradeApplication != null) {
            FxClient fxClient = mTradeApplication.getFxClient();
            if (null != fxClient){
                fxClient.clearTradesWatch(WATCH_TRADES_KEY);
            }
        }
    }

    @Override
    public void modifyAbstractTrade(TradeRowView rowView) {
        // A negative parent id means there is no usable container, and the modify request is
        // dropped.
        int containerId = Util.getParentId(getView());
        if (containerId >= 0) {
            mTradeListInterface.modifyTrade(containerId, rowView);
        }
    }

    @Override
    public void cancelAbstractTrade(int position) {
        final AbstractTrade trade = mTrades.get(position);
        final Resources res = getResources();
        // Closeable means either no FIFO rules are loaded or the rules allow this trade; see
        // isTradeCloseable.
        if (isTradeCloseable(trade)) {
            // With confirmations off, the trade is closed at once without a dialog.
            if (mTradeApplication.areConfirmationsEnabled()) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.close_trade)
                        .setMessage(res.getString(R.string.x_x_x_units_x_opened_at_x,
                                res.getString(R.string.close),
                                res.getString(R.string.trade),
                                (int) trade.getPrice(),
                                trade.getInstrument(),
                                StringUtils.formatPrice(trade.getAmount())))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _closeTrade(trade);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true)
                        .create()
                        .show();
            }
            else {
                _closeTrade(trade);
            }
        }
        else {
            // FIFO rules forbid closing this trade directly; offer to close the oldest closeable trade instead
            final Trade closeable = getFifoRules().getCloseableTrade(trade.getInstrument(), trade.getSide(), (int) trade.getPrice());
            // If the instrument of the trade the rules picked cannot be found, only an error is
            // logged and no dialog appears.
            final Instrument instrument = mTradeApplication.instrumentLookup(closeable.getInstrument());
            if (null == instrument) {
                Log.e(TAG, "Could not retrieve Instrument for symbol '" + closeable.getInstrument() + "'");
            } else {
                // Number of decimal places in the display precision, e.g. 0.00010 strips to
                // 0.0001, which has scale 4; it is used to format the amount shown in the dialog.
                int precision = instrument.getDisplayPrecision().stripTrailingZeros().scale();

                FxClient fxClient = mTradeApplication.getFxClient();
                // The quote for the pip figure comes from the cached price for this instrument on
                // the active account.
                Price price = fxClient.getCachedPrice(closeable.getInstrument(), mTradeApplication.getActiveAccount().accountId());

                BigDecimal quote;
                // A BUY trade is valued at the bid price and any other side at the ask price.
                if (closeable.getSide() == TradingSide.BUY) {
                    quote = price.getBidPrice();
                } else {
                    quote = price.getAskPrice();
                }

                // Signed pip distance between the current quote and the closeable trade's
                // getAmount() value; see getPips.
                BigDecimal pips = getPips(closeable.getAmount(), quote, closeable.getSide(), instrument.getPip());
                String pipsFormatted = StringUtils.bigDecimalToCurrencyString(pips, res.getConfiguration().locale, 1, 6);
                // The side label is fixed English text, not a string resource.
                String side = closeable.getSide() == TradingSide.BUY ? "Long" : "Short";
                String tradeQuoteFormatted = StringUtils.bigDecimalToCurrencyString(closeable.getAmount(), res.getConfiguration().locale, precision, 6);

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.nfa_close_oldest_trade_instead)
                        .setMessage(res.getString(R.string.nfa_cannot_close_trade,
                                side,
                                tradeQuoteFormatted,
                                pipsFormatted,
                                res.getString(R.string.pips)))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming closes the trade the FIFO rules selected, not the one
                                // the user tapped.
                                _closeTrade(closeable);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true)
                        .create()
                        .show();
            }
        }
    }

    /**
     * Returns true when no FIFO rules are set, so nothing is blocked until processTradesList
     * supplies rules, and also when the rules allow the trade.
     */
    private boolean isTradeCloseable(AbstractTrade trade) {
        FifoRules fifoRules = getFifoRules();
        if (null == fifoRules || fifoRules.isTradeCloseable(trade)) {
            return true;
        }
        return false;
    }

    /**
     * Turns the gap between two quotes into pips: the trade quote is subtracted from the current
     * quote, the result is negated for any side other than BUY, then divided by pipSize and
     * rounded half-even to one decimal. E.g. trade 1.1000 and current 1.1025 with pip 0.0001 give
     * 25.0 for BUY and -25.0 otherwise; a gap of 0.000125 gives 1.25, which rounds to 1.2.
     */
    private BigDecimal getPips(BigDecimal tradeQuote, BigDecimal currentQuote, TradingSide currentSide, BigDecimal pipSize) {
        BigDecimal pips = currentQuote.subtract(tradeQuote);
        if (currentSide != TradingSide.BUY) {
            pips = pips.negate();
        }
        return pips.divide(pipSize, 1, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Asks mTradeListInterface to close the trade and reports the outcome in a dialog. Either
     * outcome removes the adapter's trade focus, and only success sends the close-trade tracking
     * event. The argument must be a Trade, since it is cast before the request.
     */
    void _closeTrade(AbstractTrade trade) {
        mTradeListInterface.requestCloseTrade(new FxClient.CompletionHandler<CloseTradeResponse>() {

            @Override
            public void onSuccess(CloseTradeResponse response) {
                DialogFactory
                        .getCloseTradeSuccessAlert(getActivity(), response)
                        .show();
                mTradesAdapter.removeTradeFocus();
                mEventTrackingCallBack.sendEvent(R.string.track_close_trade);
            }

            @Override
            public void onError(Exception e) {
                DialogFactory.getCloseTradeFailedAlert(getActivity()).show();
                mTradesAdapter.removeTradeFocus();

            }

        }, (Trade) trade);
    }

    @Override
    int getLayoutId() {
        return R.layout.leftpanel_trade_row;
    }

    @Override
    protected String getWatchPricesKey() {
        return WATCH_PRICES_KEY;
    }

    @Override
    protected void watch(final String accountId) {
        // Registers under WATCH_TRADES_KEY, the key unregisterListeners clears, and runs
        // processTradesList for this account on each update.
        mTradeApplication.getFxClient().watchOpenTrades(WATCH_TRADES_KEY, accountId, new FxClient.CompletionHandler<LongSparseArray<Trade>>() {
            @Override
            public void onSuccess(LongSparseArray<Trade> response) {
                processTradesList(response, accountId);
                // The first successful update ends the loading state: the new-trade button appears
                // and the empty text switches to no open trades.
                mNewTrade.setVisibility(View.VISIBLE);
                mEmptyTextView.setText(R.string.no_open_trades);
            }

            @Override
			public void onError(Exception error) {
                // Errors are only logged, so after a failure before any update the button stays
                // hidden and the loading text remains.
                Log.e(TAG, "watchTrades error", error);
			}
        });
    }

    @Override
    protected void processTradesList(LongSparseArray<? extends AbstractTrade> response, String accountId) {
        // FIFO rules for this account are set before the base class processes the list, so
        // closeability checks use the current account's rules; without a client the update is
        // dropped entirely.
        FxClient fxClient = mTradeApplication.getFxClient();
        if (null != fxClient) {
            FifoRules fifoRules = fxClient.getFifoRules(accountId);
            setFifoRules(fifoRules);
            super.processTradesList(response, accountId);
        }
    }
}
