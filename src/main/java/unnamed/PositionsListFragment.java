/*
 * Shows the open positions of the active account in a list and lets the user close them. While
 * active, the fragment registers as an account listener and asks the active client for positions
 * under a fixed tag. Each result is merged in place into the positions list that the row adapter
 * was built over, sorted by instrument, and pushed to the adapter only when something changed.
 * Deactivating the fragment or destroying its view unregisters the listener and clears trades
 * under that tag. Closing a position goes through an optional confirmation dialog, then an order
 * submission whose callback reports the outcome in a dialog and tracks analytics events.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PositionRowAdapter;
import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.sdk.ClosePositionResponse;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class PositionsListFragment extends BaseListFragment implements PositionsCallbacks, ActiveStateListener, ScrollListener {
    /**
     * Built in onActivityCreated over the same positions list, so in-place edits to that list
     * appear after notifyDataSetChanged.
     */
    public PositionRowAdapter adapter;
    /**
     * Null until setBottomPadding is called or onActivityCreated falls back to the dimension
     * resource. A value set before the view exists therefore wins over the default.
     */
    public Integer bottomPadding;
    public TextView emptyView;
    /**
     * This instance is shared with the adapter, so it is mutated in place and never replaced.
     */
    public ArrayList<Position> positions = new ArrayList<>();
    /**
     * Saved to and restored from the instance-state bundle under "ACTIVE_KEY".
     */
    public boolean active = false;

    /**
     * Static helpers that the anonymous callbacks below use to reach the adapter, the list and the
     * close methods.
     */
    public static PositionRowAdapter getAdapter(PositionsListFragment fragment) {
        return fragment.adapter;
    }

    public static ArrayList getPositions(PositionsListFragment fragment) {
        return fragment.positions;
    }

    public static void closePositionFromDialog(PositionsListFragment fragment, Position position, Instrument instrument) {
        fragment.closePosition(position, instrument);
    }

    public static HashMap buildCloseEventFor(PositionsListFragment fragment, ClosePositionResponse response, Instrument instrument) {
        return fragment.buildCloseEvent(response, instrument);
    }

    /**
     * Requests the positions of accountId under the tag that stopWatchingPositions later clears.
     * The result map is keyed by instrument name.
     */
    public final void watchPositions(final String accountId) {
        MainApplication.instance.getActiveClient().fetchAccountPositions("PositionsListFragment#WatchPositions", accountId, new TradeFacade.Callback<Map<String, Position>>() {
            @Override
            public void onSuccess(Map<String, Position> map) {
                // Results for an account that is no longer the active one are dropped, so a late
                // reply for a previous account cannot overwrite the list.
                if (!accountId.equals(MainApplication.instance.getActiveAccount().accountId())) {
                    return;
                }
                // Switches the empty view from the loading text set in onCreateView, because data
                // has now arrived.
                PositionsListFragment.this.emptyView.setText(R.string.no_open_positions);
                // Replace each known position with its latest copy and drop the ones no longer open.
                ListIterator iterator = getPositions(PositionsListFragment.this).listIterator();
                boolean changed = false;
                while (iterator.hasNext()) {
                    Position position = (Position) iterator.next();
                    String instrumentName = position.getInstrument();
                    // These old values are captured before iterator.set replaces the element, so
                    // they can be compared with the new copy.
                    double price = position.getEntryPrice().doubleValue();
                    TradingSide side = position.getSide();
                    BigDecimal units = BigDecimal.valueOf(position.getUnits());
                    if (!map.containsKey(instrumentName)) {
                        iterator.remove();
                    } else {
                        Position updatedPosition = map.get(instrumentName);
                        iterator.set(updatedPosition);
                        // Units are compared with BigDecimal.compareTo, which ignores scale, so
                        // 1000 and 1000.0 count as equal. All four fields must match for the entry
                        // to be left marked as unchanged.
                        if (instrumentName.equals(updatedPosition.getInstrument()) && price == updatedPosition.getEntryPrice().doubleValue() && side.equals(updatedPosition.getSide()) && units.compareTo(BigDecimal.valueOf(updatedPosition.getUnits())) == 0) {
                            continue;
                        }
                    }
                    // Reached for removed entries and for replaced entries that differ, so any
                    // removal counts as a change.
                    changed = true;
                }
                // Map entries not found in the list by Position.equals are appended. Entries just
                // set by the loop above are already there and are skipped.
                for (Position newPosition : map.values()) {
                    if (!getPositions(PositionsListFragment.this).contains(newPosition)) {
                        getPositions(PositionsListFragment.this).add(newPosition);
                        changed = true;
                    }
                }
                // The sort runs on every result, even when nothing changed. Order comes from
                // MainApplication.compareInstruments applied to instrument names.
                Collections.sort(getPositions(PositionsListFragment.this), new Comparator<Position>() {
                    @Override
                    public int compare(Position first, Position second) {
                        return MainApplication.instance.compareInstruments(first.getInstrument(), second.getInstrument());
                    }
                });
                // The adapter is reset and refreshed only when the loop or the append step found a
                // difference.
                if (changed) {
                    getAdapter(PositionsListFragment.this).reset();
                    getAdapter(PositionsListFragment.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception exc) {
                Logger.e(exc, "[FxClient Error] watchPositions");
            }
        });
    }

    /**
     * Undoes the registration made in setActive(true). The client is null-checked because there
     * may be no active client when the view is torn down.
     */
    private void stopWatchingPositions() {
        MainApplication.instance.removeAccountListener(this);
        TradeFacade tradeFacade = MainApplication.instance.getActiveClient();
        if (tradeFacade != null) {
            tradeFacade.clearTrades("PositionsListFragment#WatchPositions");
        }
    }

    /**
     * Does nothing when there is no active account or client. The price is read before submitting
     * so that onError can tell a non-tradeable market from other failures.
     */
    public final void closePosition(final Position position, final Instrument instrument) {
        FxAccount account = MainApplication.instance.getActiveAccount();
        if (account != null && MainApplication.instance.getActiveClient() != null) {
            final Price price = MainApplication.instance.getActiveClient().getPrice(position.getInstrument(), account.accountId());
            MainApplication.instance.getActiveClient().submitOrderFor(position, price, account.accountId(), new TradeFacade.Callback<ClosePositionResponse>() {
                @Override
                public void onSuccess(ClosePositionResponse closePositionResponse) {
                    // Trade registration, adapter notice and event tracking run before the isAdded
                    // check, so they happen even if the fragment has left its activity. Only the
                    // dialog needs the fragment attached.
                    FeedbackHelper.registerTrade(MainApplication.instance.getApplicationContext());
                    getAdapter(PositionsListFragment.this).onPositionClosed();
                    Analytics.getInstance().trackEvent("Close Position");
                    MainApplication.instance.adjustManager.trackEventWithParams(buildCloseEventFor(PositionsListFragment.this, closePositionResponse, instrument));
                    if (!PositionsListFragment.this.isAdded()) {
                        return;
                    }
                    String title = String.format(PositionsListFragment.this.getResources().getString(R.string.position_x_closed), position.getInstrument());
                    // Uses the singular template when the trade count is 0 or 1, and the plural
                    // one otherwise.
                    String messageTemplate = closePositionResponse.getNumTrades() <= 1 ? PositionsListFragment.this.getResources().getString(R.string.num_trade_closed_at_x_num_total_units) : PositionsListFragment.this.getResources().getString(R.string.num_trades_closed_at_x_num_total_units);
                    // Format arguments are the trade count, the close price, and the units
                    // formatted for the locale of the current resources.
                    String message = String.format(messageTemplate, Integer.valueOf(closePositionResponse.getNumTrades()), closePositionResponse.getPrice(), NumberFormatter.formatWithLocale(closePositionResponse.getUnits(), PositionsListFragment.this.getResources().getConfiguration().locale));
                    AlertDialog dialog = new AlertDialog.Builder(PositionsListFragment.this.getActivity()).create();
                    dialog.setTitle(title);
                    dialog.setMessage(message);
                    dialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onError(Exception exc) {
                    if (!PositionsListFragment.this.isAdded()) {
                        return;
                    }
                    // When the price snapshot is not tradeable, the host activity's market-closed
                    // dialog with an option to view hours is shown instead of the generic error.
                    // This requires the host activity to be an ImageViewActivity.
                    if (!price.isTradeable()) {
                        ((ImageViewActivity) PositionsListFragment.this.getActivity()).showSimpleDialog(PositionsListFragment.this.getString(R.string.market_closed), PositionsListFragment.this.getString(R.string.market_halted_explanation), "HaltedIconClickedDialog", true, PositionsListFragment.this.getString(R.string.market_halted), R.string.view_hours);
                        return;
                    }
                    Logger.e(exc, "[cancelPosition] Error ");
                    AlertDialog dialog = new AlertDialog.Builder(PositionsListFragment.this.getActivity()).create();
                    dialog.setTitle(R.string.position_close_error);
                    dialog.setMessage("Error closing this position");
                    dialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Builds the analytics event map for a closed position. The account currency is an empty
     * string when there is no active account.
     */
    public final HashMap<String, Object> buildCloseEvent(ClosePositionResponse closePositionResponse, Instrument instrument) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("action", "Close Position");
        event.put("account_currency", MainApplication.instance.getActiveAccount() != null ? MainApplication.instance.getActiveAccount().accountCurrency() : "");
        event.put("instrument", instrument.getName());
        event.put("asset_type", instrument.getType());
        event.put("units", closePositionResponse.getUnits());
        event.put("order_type", "placeholder-order-type-position-closed");
        event.put("direction", "placeholder-direction-position-closed");
        return event;
    }

    /**
     * Restarts the fetch for the new account. A reply still pending for the old account is
     * discarded by the account check in watchPositions.
     */
    @Override
    public void onAccountChanged(FxAccount account) {
        watchPositions(account.accountId());
    }

    @Override
    public void scrollToPosition(final int position) {
        // Posting defers the scroll to the list view's message queue, so it runs on the UI thread
        // after already-queued work such as pending layout.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                PositionsListFragment.this.getListView().smoothScrollToPosition(position);
            }
        });
    }

    @Override
    public Instrument findInstrument(String instrument) {
        return MainApplication.instance.findInstrument(instrument);
    }

    @Override
    public boolean supportsActiveState() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // When the view is recreated, the old adapter is reset before a new one replaces it over
        // the same positions list.
        super.onActivityCreated(bundle);
        PositionRowAdapter positionRowAdapter = this.adapter;
        if (positionRowAdapter != null) {
            positionRowAdapter.reset();
        }
        this.adapter = new PositionRowAdapter(getActivity(), this.positions, this);
        setListAdapter(this.adapter);
        ListView listView = getListView();
        listView.setCacheColorHint(0);
        if (this.bottomPadding == null) {
            this.bottomPadding = Integer.valueOf((int) getResources().getDimension(R.dimen.positions_list_bottom_padding));
        }
        listView.setDivider(null);
        // Bottom padding combined with clipToPadding(false) lets the last rows scroll up out of
        // the padded area instead of being cut off.
        listView.setPadding(0, 0, 0, this.bottomPadding.intValue());
        listView.setClipToPadding(false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without a parent, and the empty view shows the loading text until
        // the first result arrives.
        View view = layoutInflater.inflate(R.layout.positions_fragment, null);
        this.emptyView = view.findViewById(R.id.positions_empty_view);
        this.emptyView.setText(R.string.loading);
        if (bundle != null) {
            this.active = bundle.getBoolean("ACTIVE_KEY", this.active);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Watching stops before super.onDestroyView, while the fragment still holds its adapter
        // and registrations.
        stopWatchingPositions();
        PositionRowAdapter positionRowAdapter = this.adapter;
        if (positionRowAdapter != null) {
            positionRowAdapter.reset();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("ACTIVE_KEY", this.active);
    }

    /**
     * Acts only once the adapter exists, that is after onActivityCreated. Before that it just
     * records the flag.
     */
    public void setActive(boolean active) {
        PositionRowAdapter positionRowAdapter = this.adapter;
        if (positionRowAdapter != null) {
            if (active) {
                // The screen is tracked only on a change from inactive to active. This is why the
                // field is assigned last, after the comparison.
                if (!this.active) {
                    Analytics.getInstance().trackScreen("Positions");
                }
                MainApplication.instance.addAccountListener(this);
                TradeFacade tradeFacade = MainApplication.instance.getActiveClient();
                FxAccount account = MainApplication.instance.getActiveAccount();
                // Positions are fetched only when both a client and an account are active. The
                // listener is registered either way, so a later account change still triggers a
                // fetch.
                if (tradeFacade != null && account != null) {
                    watchPositions(account.accountId());
                    this.adapter.notifyDataSetChanged();
                }
            } else {
                positionRowAdapter.reset();
                this.adapter.notifyDataSetChanged();
                stopWatchingPositions();
            }
        }
        this.active = active;
    }

    @Override
    public void confirmClosePosition(final Position position, final Instrument instrument) {
        // When confirmation is disabled, the position is closed straight away.
        if (MainApplication.instance.isCloseConfirmationEnabled()) {
            String message = String.format(getResources().getString(R.string.sure_you_want_to_close_position), position.getInstrument());
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.confirm_position_close).setPositiveButton(R.string.close_position, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    closePositionFromDialog(PositionsListFragment.this, position, instrument);
                }
            }).setNegativeButton(R.string.dont_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }).setCancelable(true).create();
            // For this division flag, the message is placed inside the host activity's disclaimer
            // layout instead of plain dialog text.
            if (MainApplication.instance.isOcanDivision()) {
                dialog.setView(((ImageViewActivity) getActivity()).createDisclaimerLayout(message));
            } else {
                dialog.setMessage(message);
            }
            dialog.show();
            return;
        }
        closePosition(position, instrument);
    }

    /**
     * The value is always stored. It is applied at once only while the fragment is visible;
     * otherwise onActivityCreated applies the stored value.
     */
    public void setBottomPadding(int padding) {
        this.bottomPadding = Integer.valueOf(padding);
        if (isVisible()) {
            getListView().setPadding(0, 0, 0, this.bottomPadding.intValue());
        }
    }
}
