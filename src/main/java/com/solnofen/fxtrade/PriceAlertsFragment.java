/*
 * Lists the active account's price alerts with live prices for their instruments, and opens an
 * editor to create or modify an alert. On resume it merges in the instrument map and fetches the
 * signal list. It keeps only the entries that pass isActiveSignal, sorts them, and then requests
 * prices for the distinct formatted symbols of those alerts. The adapter shares the alerts,
 * instruments and prices collections, so refreshList only has to notify it. setActive starts or
 * stops these watches, and onDestroyView clears the watch caches. The itemListener turns list
 * actions into opening the editor, deleting through the client, or switching the chart's
 * instrument.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceSignal;
import com.solnofen.fxtrade.ui.CustomToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import unnamed.ApiResponse;
import unnamed.Analytics;
import unnamed.ActivityStateChecker;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.ScrollListener;
import unnamed.SmaPriceSignal;
import unnamed.TrackedScreen;
import unnamed.TradeFacade;
import unnamed.WatchKeyFactory;

public class PriceAlertsFragment extends BackPressedFragment
        implements ScrollListener,
        View.OnClickListener,
        TrackedScreen {

    // request keys
    private static final String WATCH_PRICE_SIGNALS = "PriceAlertsFragment#WatchPriceSignals";
    /**
     * WATCH_PRICES is wrapped per instance by WatchKeyFactory before use, while
     * WATCH_PRICE_SIGNALS is passed to fetchTradeList as is.
     */
    private static final String WATCH_PRICES = "PriceAlertsFragment#WatchPrices";

    /**
     * View references bound in onViewCreated; appBar and toolbar may be absent from the layout, so
     * they are null-checked where used.
     */
    public RecyclerView recyclerView;
    public View emptyView;
    public AppBarLayout appBar;
    public View aboveButton;
    public View belowButton;
    public AlertsAdapter adapter;
    public CustomToolbar toolbar;

    /**
     * Editor for the alert being created or modified.
     */
    public CreateOrModifyPAFrag alertFragment;

    /**
     * Shared by reference with AlertsAdapter, so in-place changes here are what the list shows;
     * cleared and refilled by watchPriceSignals.
     */
    public final ArrayList<ApiResponse> alerts = new ArrayList<>();
    /**
     * Prices keyed by symbol as returned from fetchPrices; entries are only merged in, never
     * removed here.
     */
    public final Map<String, Price> prices = new HashMap<>();
    /**
     * Filled from the application's instrument map on each resume and shared with the adapter.
     */
    public final Map<String, Instrument> instruments = new HashMap<>();

    public ImageViewActivity activity;

    /** Callback to receive user interactions with the alert in the list. */
    public final AlertsAdapter.ItemActionListener itemListener = new AlertsAdapter.ItemActionListener() {

        @Override
        public void onEdit(int position) {
            ApiResponse alert = alerts.get(position);
            // SMA signals open the SMA editor with the timeframe name and period. Every other
            // entry is cast to PriceSignal, so any other type throws ClassCastException.
            boolean isSMA = alert instanceof SmaPriceSignal;
            if (true == isSMA) {
                SmaPriceSignal sma = (SmaPriceSignal) alert;
                // The SMA editor gets the formatted symbol and the timeframe by enum name.
                alertFragment = CreateOrModifyPAFrag.newSmaInstance(alert.getId(), FormatUtils.formatSymbol(sma.getInstrument()), sma.getTimeframe().name(), sma.getPeriod());
            } else if (!isSMA) {
                PriceSignal priceAlert = (PriceSignal)alert;
                alertFragment = CreateOrModifyPAFrag.newModifyInstance(alert.getId(), alert.getInstrument(), priceAlert.getPrice().doubleValue(),
                        alert.getExpiryTime());
            }
            // Uses the same display path as creating a new alert.
            showAlertFragment();
        }

        @Override
        public void onDelete(int position) {
            // Deletion is only requested from the server; the entry stays in alerts until the next
            // signal fetch replaces the list.
            cancelAlert(alerts.get(position));
        }

        @Override
        public void onSelect(int position) {
            Fragment contentFragment = getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.chart_container);
            // Only when the chart container holds a ChartFragment does a tap switch its
            // instrument, passing the alerts category; otherwise the tap is ignored.
            if (contentFragment instanceof ChartFragment) {
                String symbol = FormatUtils.formatSymbol(alerts.get(position).getInstrument());
                ((ChartFragment)contentFragment).getChartComponents()
                        .changeInstrument(null, symbol, Instrument.Category.ALERTS.name());
            }
        }

    };

    public PriceAlertsFragment() {}

    public void finish() {
        onBackPressedFragment();
    }

    /**
     * Transitions the user back a screen.
     */
    public final void goBack() {
        // Also used as the toolbar's back listener; finish does the same.
        onBackPressedFragment();
    }

    public final void startCreateAlert(int direction) {
        // Direction 0 comes from the above button and 1 from the below button in onClick.
        alertFragment = CreateOrModifyPAFrag.newInstanceForType(direction);
        showAlertFragment();
    }

    @Deprecated
    public void openAlertEditor(Bundle data) {
        // Builds a PriceAlertFragment editor from the given Bundle, or from an empty one when data
        // is null, then shows it the same way showAlertFragment does.
        alertFragment = new PriceAlertFragment();

        Bundle args = data;

        if (null == args) {
            args = new Bundle();
        }

        alertFragment.setArguments(args);

        if (getResources().getBoolean(R.bool.isPhone)) {
            // slide-in animation when opening the create alert fragment
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left,
                    R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            transaction.replace(R.id.drawing_container, alertFragment,
                    alertFragment.getClass().getSimpleName());
            transaction.commit();

        } else {
            activity.onDrawingSelected(alertFragment, Util.getParentId(getView()));
        }

        // stop the swipe panel from responding to swipes
        SwipePanelRelativeLayout swipePanelRelativeLayout = (SwipePanelRelativeLayout) getActivity().findViewById(R.id.portfolio_layout);
        if (null != swipePanelRelativeLayout) {
            swipePanelRelativeLayout.setShouldRespondToSwipe(false);
        }
    }

    public final void showAlertFragment() {
        // Phones replace the drawing container with the editor using slide animations; other
        // layouts hand it to the activity for the container id Util.getParentId derives from this
        // fragment's view.
        if (getResources().getBoolean(R.bool.isPhone)) {
            // slide-in animation when opening the create alert fragment
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left,
                    R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            transaction.replace(R.id.drawing_container, alertFragment, alertFragment.getClass().getSimpleName());
            transaction.commit();
        } else {
            activity.onDrawingSelected(alertFragment, Util.getParentId(getView()));
        }

        // stop the swipe panel from responding to swipes
        SwipePanelRelativeLayout swipePanelRelativeLayout = (SwipePanelRelativeLayout) getActivity().findViewById(R.id.portfolio_layout);
        // The swipe panel is looked up in the activity; when the layout has none, the lookup is
        // null and the step is skipped.
        if (null != swipePanelRelativeLayout) {
            swipePanelRelativeLayout.setShouldRespondToSwipe(false);
        }
    }

    @Override
    public boolean isTabbed() {
        return true;
    }

    /**
     * Only active price signals are listed; any other alert always is.
     *
     * @param order the order to check
     * @return {@code true} if the alert should be listed
     */
    public final boolean isActiveSignal(ApiResponse order) {

        boolean isActive = true;
        // E.g. an inactive PriceSignal returns false, while any response that is not a PriceSignal
        // returns true.
        if(order instanceof PriceSignal) {
            isActive = ((PriceSignal) order).isActive();
        }

        return isActive;
    }

    public final void updateEmptyState() {
        // Shows either the list or the empty view based on the shared alerts list; when empty, the
        // app bar is also expanded if present.
        if (alerts.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (null != appBar) {
                appBar.setExpanded(true);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancel and then delete the specified alert.
     *
     * @param alert the alert to be deleted
     */
    public void cancelAlert(final ApiResponse alert) {
        // Captured before the request so both callbacks can report the instrument.
        final String symbol = alert.getInstrument();
        MainApplication.instance.getActiveClient().deletePriceSignal(
                MainApplication.instance.getActiveAccount().accountId(),
                alert.getId(),
                new TradeFacade.Callback<List<ApiResponse>>() {
                    @Override
                    public void onSuccess(List<ApiResponse> iterable) {
                        trackAlertAction("Cancel", "Succeeded", symbol);
                        String alertOrSma = "";
                        // The SMA label is inserted only for a response that is an SmaPriceSignal
                        // and not a PriceSignal; otherwise the message is formatted with an empty
                        // string.
                        if(!(alert instanceof PriceSignal) && alert instanceof SmaPriceSignal) {
                            alertOrSma = getString(com.solnofen.fxtrade.core.model.R.string.sma);
                        }
                        String formattedMsg = getString(com.solnofen.fxtrade.core.model.R.string.x_price_signal_deleted, alertOrSma);
                        Toast.makeText(getActivity(), formattedMsg, Toast.LENGTH_LONG).show();
                        // Re-evaluates visibility against alerts as it stands; the deleted entry
                        // only leaves that list on a later watchPriceSignals.
                        updateEmptyState();
                    }

                    @Override
                    public void onError(Exception e) {
                        trackAlertAction("Cancel", "Failed", symbol);
                        Toast.makeText(
                                getActivity(),
                                getString(com.solnofen.fxtrade.core.model.R.string.price_signal_deletion_failed),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }

    public void trackAlertAction(final String action, final String result, final String instrument) {

        // Each call sends one analytics event carrying the action, result and instrument.
        Analytics.getInstance().track("Executed Price Alert", new HashMap<String, Object>() {{
            put("Action", action);
            put("Result", result);
            put("Instrument", instrument);
        }});
    }

    @Override
    public String getSourceTab() {
        return "Price Alerts";
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host comes from getActivity rather than the Context argument; the cast throws
        // ClassCastException for any host that is not an ImageViewActivity.
        this.activity = ((ImageViewActivity)getActivity());

        // keep this fragment across configuration changes
        setRetainInstance(true);

    }
    /**
     * Refresh the adapter using the new lists.
     */
    public final void refreshList() {
        // The notify is skipped while not visible; the shared lists are still updated, so a later
        // notify shows them.
        if (!isVisible()) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the buttons bound in onViewCreated.
        if (aboveButton == v) {
            startCreateAlert(0);
        } else if (belowButton == v) {
            startCreateAlert(1);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // let the system choose the orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Inflated without a parent; its child views are looked up in onViewCreated.
        return inflater.inflate(R.layout.md100_price_alerts_phone, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the watches whenever the view goes away, even if setActive(false) was never
        // called.
        unwatchPrices();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Instruments are merged, not replaced, so entries from earlier resumes remain.
        instruments.putAll(MainApplication.instance.getInstrumentMap());
        watchPriceSignals();
        // Requests prices for whatever alerts are already held and returns at once when there are
        // none; the signal fetch requests them again once it succeeds.
        watchPrices();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rv);
        // The adapter receives the same list and map objects that the fetch callbacks fill.
        adapter = new AlertsAdapter(getContext(), alerts, instruments, prices, itemListener);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.empty_view);
        aboveButton = view.findViewById(R.id.above_button);
        belowButton = view.findViewById(R.id.below_button);
        appBar = view.findViewById(R.id.appbar);
        toolbar = view.findViewById(R.id.toolbar);

        if (null != toolbar) {
            // The toolbar's back action routes through goBack.
            toolbar.setListener(this::goBack);
        }

        aboveButton.setOnClickListener(this);
        belowButton.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        // On phone hosts, the list's bottom padding is set to the chart drawer height.
        if (activity instanceof PhoneImageViewActivity) {
            final int padding = ((PhoneImageViewActivity) activity).getChartDrawerHeight();
            setBottomPadding(padding);
        }

    }

    public void setBottomPadding(int bottomPadding) {
        // Applied only while isVisible() is true; otherwise the call has no effect.
        if (isVisible()) {
            recyclerView.setPadding(0, 0, 0, bottomPadding);
        }
    }
    @Override
    public void setActive(boolean active) {
        // do nothing if the activity is finishing
        if (ActivityStateChecker.isFinishing(getActivity())) {
            return;
        }
        // Becoming active records a screen view and restarts both watches; becoming inactive only
        // clears the watch caches.
        if (active) {
            Analytics.getInstance().trackScreenView();
            watchPriceSignals();
            watchPrices();
        } else {
            unwatchPrices();
        }
    }

    public final void watchPrices() {

        // A set drops duplicates, e.g. three alerts on two instruments request two symbols.
        final HashSet<String> tickers = new HashSet<>(alerts.size());
        for (ApiResponse order : alerts) {
            tickers.add(FormatUtils.formatSymbol(order.getInstrument()));
        }
        final List<String> tickerList = new ArrayList<>(tickers);

        // With no alerts, no request is made and prices stay as they were.
        if (tickerList.size() == 0) {
            return;
        }

        MainApplication.instance.getActiveClient().fetchPrices(
                WatchKeyFactory.create(this, WATCH_PRICES),
                tickerList,
                MainApplication.instance.getActiveAccount().accountId(),
                new TradeFacade.Callback<Map<String, Price>>() {
                    @Override
                    public void onSuccess(Map<String, Price> prices) {
                        // Merges into the shared map, then re-sorts alerts by their natural order
                        // and redraws.
                        PriceAlertsFragment.this.prices.putAll(prices);
                        Collections.sort(alerts);
                        refreshList();
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.e(e, "Error callback watching prices");
                    }
                });

    }

    public final void watchPriceSignals() {

        // Uses the raw key, unlike watchPrices.
        MainApplication.instance.getActiveClient().fetchTradeList(WATCH_PRICE_SIGNALS,
                MainApplication.instance.getActiveAccount().accountId(), new TradeFacade.Callback<List<ApiResponse>>() {
                    @Override
                    public void onSuccess(List<ApiResponse> orders) {
                        // The list is replaced on every successful fetch, keeping only entries
                        // that pass isActiveSignal.
                        alerts.clear();
                        for (ApiResponse order : orders) {
                            if (isActiveSignal(order)) {
                                alerts.add(order);
                            }
                        }
                        // Visibility is updated first; the list is then sorted and redrawn, and
                        // watchPrices requests prices for the new set of symbols.
                        updateEmptyState();
                        Collections.sort(alerts);
                        refreshList();
                        watchPrices();
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.e(e, "Error callback watching price signals");
                    }
                });
    }

    private void unwatchPrices() {
        TradeFacade facade = MainApplication.instance.getActiveClient();
        // Nothing is cleared when there is no active client.
        if(facade != null) {
            // Clears the per-instance price key, a separate price alerts key, and positions under
            // the signal key.
            facade.clearTradeCache(WatchKeyFactory.create(this, WATCH_PRICES));
            facade.clearPriceAlerts("PriceAlertsFragment#WatchPriceAlerts");
            facade.clearPositions(WATCH_PRICE_SIGNALS);
        }
    }

    /**
     * Sends the alert of the open editor, as tapping its price row does (the phone screen's
     * submitActiveForm). Does nothing when no editor has been opened.
     */
    public void submit() {
        if (null != alertFragment) {
            // modifying chooses between updating the existing alert and creating a new one, both
            // with the editor's alertType.
            if (alertFragment.modifying) {
                alertFragment.startModifyAlert(alertFragment.alertType);
            } else {
                alertFragment.startNewAlert(alertFragment.alertType);
            }
        }
    }

    public void refreshAlertEditor() {
        if (null != alertFragment) {
            // Asks the open editor to reload its symbols; does nothing when no editor exists.
            alertFragment.refreshSymbols();
        }
    }

}
