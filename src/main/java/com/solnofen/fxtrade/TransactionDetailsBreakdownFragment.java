/*
 * Shows one history transaction as a scrolling column with a title and text rows. newInstance
 * stores the transaction id, account id and detail type as arguments, and onCreateView builds the
 * views and picks the title from the type. onViewCreated puts up a loading line, then asks the
 * active client's v20 network for the account's transactions. The callback then calls either show,
 * which rebuilds the rows from the matching transaction, or showNotFound, which replaces them with
 * one message. Both clear rowsView first, so the loading line never stays beside the result.
 */
package com.solnofen.fxtrade;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.lib.util.StringUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import unnamed.ApiService;
import unnamed.Logger;
import unnamed.SolnofenTransaction;
import unnamed.TradeFacade;
import unnamed.TradeList;

/**
 * The breakdown of one transaction of the history (opened from the React transaction list through
 * ImageViewActivity.showTransactionBreakdown): an order fill's instrument, units, price, profit/loss
 * and costs, or a daily financing's amount. The account's transactions are read from its v20 network
 * and the one with the id is shown; a line is left out when the transaction has no such value.
 */
public class TransactionDetailsBreakdownFragment extends Fragment {
    /**
     * newInstance writes these argument keys, and getDetailType and onViewCreated read them back;
     * the transaction id arrives as a string and is parsed as a long.
     */
    public static final String ARG_TRANSACTION_ID = "transactionId";
    public static final String ARG_ACCOUNT_ID = "accountId";
    public static final String ARG_TYPE = "detailType";

    /** The two transactions the history screen opens a breakdown for. */
    public enum TransactionDetailType {
        OrderFill,
        DailyFinancing
    }

    /**
     * Both are set in onCreateView; show, showNotFound and addMessage write into rowsView, so they
     * need the view to exist first.
     */
    public TextView titleView;
    public LinearLayout rowsView;

    public static TransactionDetailsBreakdownFragment newInstance(String transactionId, String accountId,
                                                                  TransactionDetailType type) {
        TransactionDetailsBreakdownFragment fragment = new TransactionDetailsBreakdownFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRANSACTION_ID, transactionId);
        args.putString(ARG_ACCOUNT_ID, accountId);
        // The type is stored as its enum name, and getDetailType turns it back with valueOf.
        args.putString(ARG_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    public TransactionDetailType getDetailType() {
        // Throws when the argument is missing or names no constant, since valueOf accepts only an
        // exact constant name.
        return TransactionDetailType.valueOf(requireArguments().getString(ARG_TYPE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        // Opened over the tab's page: it covers the page, and the touches on it stay with it.
        scroll.setBackgroundColor(unnamed.ThemeColors.getColor(inflater.getContext(), R.attr.fxt_backgroundPageColor));
        scroll.setClickable(true);
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(inflater.getContext());
        titleView.setText(getDetailType() == TransactionDetailType.OrderFill
                ? R.string.order_fill : R.string.daily_financing);
        column.addView(titleView);
        rowsView = new LinearLayout(inflater.getContext());
        rowsView.setOrientation(LinearLayout.VERTICAL);
        column.addView(rowsView);
        scroll.addView(column);
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This line sits alone in rowsView until show or showNotFound clears it.
        addMessage(getString(R.string.loading));
        // Without an active client or a v20 network, nothing is fetched and the not-found message
        // replaces the loading line at once.
        TradeFacade facade = MainApplication.instance.getActiveClient();
        ApiService network = facade == null ? null : facade.client.getV20Network();
        if (network == null) {
            showNotFound();
            return;
        }
        // The id is parsed before the request, so an id that is not a decimal long throws here and
        // never in the callback.
        final long transactionId = Long.parseLong(requireArguments().getString(ARG_TRANSACTION_ID));
        network.fetchTransactions(requireArguments().getString(ARG_ACCOUNT_ID),
                new TradeFacade.Callback<TradeList<SolnofenTransaction>>() {
                    @Override
                    public void onSuccess(TradeList<SolnofenTransaction> transactions) {
                        // The reply can arrive after the view is gone; the result is then dropped
                        // and no rows are written into a discarded layout.
                        if (getView() == null) {
                            return;
                        }
                        SolnofenTransaction transaction = transactions.get(transactionId);
                        if (transaction == null) {
                            showNotFound();
                        } else {
                            show(transaction);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed fetch looks the same to the user as a missing transaction; only
                        // the log tells them apart.
                        Logger.e(e, "fetchTransactions error");
                        if (getView() != null) {
                            showNotFound();
                        }
                    }
                });
    }

    public final void show(SolnofenTransaction transaction) {
        // Removes the loading line and any earlier rows before the new ones are added.
        rowsView.removeAllViews();
        Locale locale = getResources().getConfiguration().locale;
        // The date and the time come from the same timestamp, each formatted by the device's date
        // and time settings, and are joined by one space.
        addRow(getString(R.string.transaction_time),
                DateFormat.getDateFormat(requireContext()).format(new Date(transaction.timestampMillis)) + " "
                        + DateFormat.getTimeFormat(requireContext()).format(new Date(transaction.timestampMillis)));
        addRow(getString(R.string.transaction_instrument), transaction.instrument);
        if (getDetailType() == TransactionDetailType.OrderFill) {
            // This row is always added, because both branches give a non-null string; when the
            // side is known it goes before the units.
            addRow(getString(R.string.units), transaction.side == null
                    ? String.valueOf(transaction.units) : transaction.side + " " + transaction.units);
            addRow(getString(R.string.transaction_price), plain(transaction.price));
            // money rounds half-even to two decimals and formats for the locale without grouping:
            // a profit of 1234.565 shows as 1234.56, or 1234,56 in a locale with a decimal comma.
            addRow(getString(R.string.transaction_profit_loss), money(transaction.profitLoss, locale));
            addRow(getString(R.string.transaction_commission), money(transaction.commission, locale));
            addRow(getString(R.string.transaction_half_spread_cost), money(transaction.halfSpreadCost, locale));
            addRow(getString(R.string.transaction_gsl_premium), money(transaction.guaranteedStopPremium, locale));
            addRow(getString(R.string.transaction_financing), money(transaction.interest, locale));
        } else {
            // A daily financing shows its interest, or its amount when interest is null; with both
            // null the row is left out, and only the time and instrument rows remain.
            addRow(getString(R.string.transaction_financing),
                    money(transaction.interest != null ? transaction.interest : transaction.amount, locale));
        }
    }

    public final void showNotFound() {
        rowsView.removeAllViews();
        addMessage(getString(R.string.transaction_not_found));
    }

    /** A label and its value; no line when the transaction has no such value. */
    private void addRow(String label, String value) {
        if (value != null) {
            addMessage(label + ": " + value);
        }
    }

    /**
     * Rows are plain TextViews appended to rowsView in call order, so the order of the addRow
     * calls in show is the order on screen.
     */
    private void addMessage(String text) {
        TextView row = new TextView(requireContext());
        row.setText(text);
        rowsView.addView(row);
    }

    private static String plain(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    private static String money(BigDecimal value, Locale locale) {
        return value == null ? null : StringUtils.bigDecimalToCurrencyString(value, locale, 2, BigDecimal.ROUND_HALF_EVEN);
    }
}
