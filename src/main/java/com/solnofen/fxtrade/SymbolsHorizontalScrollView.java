/*
 * Horizontal strip of tappable instrument tabs, one TextView per symbol, each tagged with its
 * symbol key inside the inflated container. loadSymbols fetches the active instruments, sorts
 * them, builds new tabs or resets existing ones, and restores the selection by key. refreshSymbols
 * later inserts or removes at most one tab per fetch. updateSelection restyles the old and new
 * tabs, notifies the listener and centres the new tab. A preference counter, seeded at 5, limits
 * how many halted-market popups get scheduled.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.sdk.Instrument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import unnamed.InfoPopup;
import unnamed.Logger;
import com.solnofen.fxtrade.sdk.Utility;
import unnamed.DisplayUtils;
import unnamed.TradeFacade;
import unnamed.ThemeColors;

public class SymbolsHorizontalScrollView extends HorizontalScrollView {

    public LinearLayout container;

    public interface OnSymbolChangedListener {
        void onSymbolChanged(String symbol, boolean firstLoad);
    }

    public final int horizontalPadding;
    public final int verticalPadding;
    
    public final int unselectedColor;
    public final int selectedColor;
    public final float unselectedTextSize;

    public OnSymbolChangedListener listener;

    /**
     * Symbol key taken from the selected tab's tag, not its display text.
     */
    public String selectedSymbol;
    /**
     * Legacy-format instrument names in sorted tab order, rebuilt on each loadSymbols.
     */
    public ArrayList<String> favourites = new ArrayList<>();

    public TextView selectedView;

    /**
     * While true, tab clicks are ignored.
     */
    public boolean locked = false;

    public InfoPopup haltedPopup;
    /**
     * Preference key holding how many halted popups may still be scheduled.
     */
    public final String haltedCounterKey = "haltedPopupCounter";

    public SymbolsHorizontalScrollView(Context context) {
        super(context);

        View.inflate(context, R.layout.symbol_tabs, this);
        setHorizontalScrollBarEnabled(false);

        Resources resources = context.getResources();

        horizontalPadding = (int) resources.getDimension(R.dimen.symbol_padding_horizontal);
        verticalPadding = (int) resources.getDimension(R.dimen.symbol_selection_padding);

        unselectedColor = ThemeColors.resolveColor(context, 2130969942);
        selectedColor = ThemeColors.resolveColor(context, 2130969460);

        unselectedTextSize = resources.getInteger(R.integer.watchlist_height_primary);

        container = findViewById(R.id.container);

        SharedPreferences prefs = MainApplication.instance.getPreferences();

        // Seeding only when the key is absent keeps an already decremented count across view
        // recreation.
        if (!prefs.contains(haltedCounterKey)) {
            prefs.edit().putInt(haltedCounterKey, 5).apply();
        }
    }
    public ArrayList<String> getFavouritesForReactNative() {
        return favourites;
    }

    public String getSelectedSymbol() {
        return selectedSymbol;
    }

    /**
     * Waits for layout so the tab's left and right edges are final. Example: tab edges 400 and 600
     * in a 500-wide strip give scrollX (1000-500)/2 = 250, which puts the tab's centre at 500 in
     * the middle of the visible area.
     */
    public final void scrollToCenter(final View view) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int layoutPasses = 0;
            @Override
            public void onGlobalLayout() {
                layoutPasses++;
                int scrollToX = (view.getLeft() + view.getRight() - getWidth()) / 2;
                scrollTo(scrollToX, 0);
                // centre again on the second pass, then stop listening
                if(layoutPasses == 2)
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public final void updateSelection(TextView newlySelected, TextView previouslySelected) {
        // Tapping the tab that is already selected changes nothing and does not notify the
        // listener.
        if(newlySelected == previouslySelected)
            return;

        // The popup is anchored to the previously selected tab, so it is closed before the
        // selection moves.
        if (haltedPopup != null && haltedPopup.isShowing()) {
            haltedPopup.dismiss();
        }

        if(previouslySelected != null) {
            previouslySelected.setTextSize(getResources().getInteger(R.integer.watchlist_height_primary));
            previouslySelected.setTypeface(newlySelected.getTypeface(), Typeface.NORMAL);
            previouslySelected.setTextColor(unselectedColor);
            // Removes the icon that highlightSelected may have attached.
            previouslySelected.setCompoundDrawables(null, null, null, null);
        }
        newlySelected.setTextSize(getResources().getInteger(R.integer.watchlist_height_primary_large));
        newlySelected.setTypeface(newlySelected.getTypeface(), Typeface.BOLD);
        newlySelected.setTextColor(selectedColor);
        selectedSymbol = (String) newlySelected.getTag();
        selectedView = newlySelected;

        if(listener != null)
            listener.onSymbolChanged(selectedSymbol, previouslySelected==null);

        scrollToCenter(newlySelected);
    }

    public final void selectView(TextView viewToSelect) {
        updateSelection(viewToSelect, null);
    }

    public void loadSymbols() {

        MainApplication.instance.loadActiveInstruments(new TradeFacade.Callback<Map<String, Instrument>>() {
            @Override
            public void onSuccess(Map<String, Instrument> data) {
                // An empty result falls back to the EUR/USD instrument, so the list below always
                // has an entry to select.
                if(data.isEmpty()) {
                    Instrument eurusd = MainApplication.instance.findInstrument("EUR/USD");
                    data.put(eurusd.getName(), eurusd);
                }

                List<String> symbolsKeys = new ArrayList<>(data.keySet());
                sortSymbols(symbolsKeys);

                favourites.clear();
                TextView tab;

                for(String symbol : symbolsKeys) {
                    // favourites uses the converted instrument name, while tabs stay keyed by the
                    // map key.
                    favourites.add(Utility.convertInstrumentStringV20ToLegacy(data.get(symbol).getName()));

                    View existing = container.findViewWithTag(symbol);
                    // New symbols are appended to the end of the container, and existing tabs are
                    // reused and reset to the unselected style.
                    if(existing == null) {
                        String symbolDisplay = data.get(symbol).getDisplayName();
                        container.addView(createTab(symbol, symbolDisplay));
                    } else {
                        tab = (TextView)existing;
                        tab.setTypeface(null, Typeface.NORMAL);
                        tab.setTextSize(unselectedTextSize);
                    }
                }

                // Selection is kept by symbol key, and an unknown key selects index 0. The tab is
                // found by its tag, so container order does not matter.
                int selectedPosition = symbolsKeys.indexOf(selectedSymbol);

                if(selectedPosition == -1)
                    selectedPosition = 0;

                tab = container.findViewWithTag(symbolsKeys.get(selectedPosition));
                // Passing no previous tab makes updateSelection restyle this tab even if it was
                // already selected, and it reports firstLoad as true.
                selectView(tab);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e, "getActiveInstruments error:");
            }
        });

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // With more than two tabs, padding of half the spare width on each side lets the first and
        // last tabs scroll to the centre. Example: a 1000-wide strip and a 200-wide first tab give
        // a left padding of 400.
        if(changed) {
            int w = getWidth();
            int childCount = container.getChildCount();
            if(childCount > 2) {
                View leftmostChild = container.getChildAt(0);
                View rightmostChild = container.getChildAt(childCount - 1);
                container.setPadding((w - leftmostChild.getWidth()) / 2, 0, (w - rightmostChild.getWidth()) / 2, 0);
            }
        }
    }

    /**
     * The tab's tag holds the symbol key, which findViewWithTag and updateSelection rely on. A
     * click passes the current selectedView as the previous tab.
     */
    public final TextView createTab(String symbol, String symbolDisplay) {
        TextView tab = new TextView(getContext());
        tab.setText(symbolDisplay);
        tab.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!locked) {
                    updateSelection((TextView) view, selectedView);
                }
            }
        });
        tab.setTag(symbol);
        tab.setTextSize(unselectedTextSize);
        tab.setTextColor(unselectedColor);
        return tab;
    }


    public final void showPopupFor(String symbol) {
        // Runs after a delay, so the popup is only shown if the same symbol is still selected.
        if (selectedSymbol.equals(symbol)) {
            haltedPopup.showAt(selectedView);
        }
    }

    public void highlightSelected(String forSymbol) {
        // Only the selected symbol gets a 16dp icon on its left with 6dp padding. The tab is
        // re-centred because its width grew.
        if (forSymbol.equals(selectedSymbol)) {
            Drawable selectableIcon = ThemeColors.getDrawable(getContext(), R.attr.selectableBackground);
            selectableIcon.setBounds(0, 0, DisplayUtils.dpToPx(getContext(), 16), DisplayUtils.dpToPx(getContext(), 16));

            if (selectedView != null) {
                selectedView.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 6));
                selectedView.setCompoundDrawables(selectableIcon, null, null, null);
                scrollToCenter(selectedView);
            }

            showHaltedPopup(forSymbol);
        }
    }

    public final void showHaltedPopup(final String forSymbol) {
        // A popup that is already showing is closed instead, so repeated calls toggle it.
        if (haltedPopup != null && haltedPopup.isShowing()) {
            haltedPopup.dismiss();
        } else {
            SharedPreferences prefs = MainApplication.instance.getPreferences();
            int showCount = prefs.getInt(haltedCounterKey, 0);
            // Each scheduled popup decrements the count, so from the seed of 5 at most five are
            // scheduled, after which the count stays at 0.
            if (showCount != 0) {
                haltedPopup = new InfoPopup(getContext());
                String desc = getContext().getString(R.string.market_closed_description) + " " + getContext().getString(R.string.market_closed_pending_orders);
                haltedPopup.setMessage(desc);
                postDelayed(() -> showPopupFor(forSymbol), 500);
                prefs.edit().putInt(haltedCounterKey, showCount - 1).apply();
            }
        }
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    public void setOnSymbolChangedListener(
            OnSymbolChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedSymbol(String selectSymbol) {
        this.selectedSymbol = selectSymbol;
    }

    public final void sortSymbols(List<String> symbols) {
        // Ordering is delegated entirely to compareInstruments.
        Collections.sort(symbols, new Comparator<String>() {
            @Override
            public int compare(String symbol, String otherSymbol) {
                return MainApplication.instance.compareInstruments(symbol, otherSymbol);
            }
        });
    }

    /**
     * Compares the sorted keys with the tabs position by position using display text, and stops at
     * the first mismatch. A longer list inserts that one missing tab at its index. An equal or
     * shorter list removes the first tab that is past the new size or differs.
     */
    public void refreshSymbols() {
        MainApplication.instance.loadActiveInstruments(new TradeFacade.Callback<Map<String, Instrument>>() {
            @Override
            public void onSuccess(Map<String, Instrument> data) {
                List<String> symbolsKeys = new ArrayList<>(data.keySet());
                sortSymbols(symbolsKeys);

                final int newSize = symbolsKeys.size();
                final int oldSize = container.getChildCount();

                if(newSize > oldSize) {
                    for (int i = 0; i < newSize; i++) {
                        TextView tab = (TextView) container.getChildAt(i);
                        if (tab == null || !data.get(symbolsKeys.get(i)).getDisplayName().equals(tab.getText().toString())) {
                            String symbol = symbolsKeys.get(i);
                            String symbolDisplay = data.get(symbol).getDisplayName();
                            container.addView(createTab(symbol, symbolDisplay), i);
                            // Reapplies the selected styling and centring to the current tab after
                            // the insertion shifted positions.
                            selectView(selectedView);
                            break;
                        }
                    }
                } else {
                    for(int i=0; i<oldSize; i++) {
                        TextView tab = (TextView) container.getChildAt(i);
                        if (i >= newSize || (tab != null && !data.get(symbolsKeys.get(i)).getDisplayName().equals(tab.getText().toString()))) {
                            TextView view = (TextView) container.getChildAt(i);
                            String removedSymbol = view.getText().toString();

                            container.removeView(view);

                            // If the removed tab's text matches the selected tab's text, the first
                            // tab becomes selected; otherwise the current selection is reapplied.
                            if(selectedView.getText().toString().equals(removedSymbol)) {
                                view = (TextView) container.getChildAt(0);
                                selectView(view);
                            } else {
                                selectView(selectedView);
                            }

                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e, "update");
            }
        });
    }
}
