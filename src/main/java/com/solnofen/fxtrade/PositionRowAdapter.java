/*
 * Feeds a list of open trading positions into list rows, with one layout for single-sided
 * positions and another for hedged ones that hold both long and short units. getView picks the row
 * kind through RowHelper, builds or reuses a Holder, highlights the row whose instrument matches
 * the current selection, and then lets the RowHelper constant fill the fields and request a price.
 * Each row view is mapped to a watch key built from its list index. When a view is recycled or the
 * adapter is reset, keys that no view still holds are cleared from the active client's cache.
 * Price and profit/loss answers arrive through callbacks, which are dropped if the holder has
 * since been bound to another position.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.RequestType;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.logging.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.Position;
import unnamed.PositionsCallbacks;
import unnamed.TradeFacade;

public class PositionRowAdapter extends BaseAdapter {

    /**
     * There are two row kinds, NORMAL and HEDGE. getItemViewType returns their ordinals, so
     * ListView only recycles a view into a row of the same kind.
     */
    private static final int NUM_ROW_TYPES = RowHelper.values().length;
    /**
     * A watch key is this prefix plus the list index, so keys follow places in the list, not
     * instruments.
     */
    private static final String WATCH_PRICES_KEY_PREFIX = "PositionRowAdapter#WatchPrices$";

    /**
     * Maps each row view to the watch key it currently uses. Several views can map to the same
     * key, so a key is cleared only when no view still maps to it.
     */
    private Map<View, String> mViewContextMap = new HashMap<View, String>();

    private ArrayList<Position> mRowData;
    /**
     * The view last highlighted by a click, kept so the next click on another row can restore its
     * look. It is null when nothing is selected.
     */
    private View previousItem;
    /**
     * Instrument name of the selected position. Selection follows the instrument, so getView
     * highlights any row whose position has this instrument, even after rows shift.
     */
    private String selectedCurrency;

    private Context mContext;
    private final PositionsCallbacks mPositionsInterface;
    private final Constants mConstants;

    private MainApplication application;

    /**
     * rowData is kept as given, so changes the caller makes to it show after notifyDataSetChanged.
     * Resource strings and colours are resolved once here into Constants, which every row then
     * uses.
     */
    public PositionRowAdapter(Context context,
            ArrayList<Position> rowData, PositionsCallbacks positionsInterface) {
        mContext = context;
        mRowData = rowData;
        mPositionsInterface = positionsInterface;
        application = MainApplication.instance;
        Resources res = context.getResources();
        Locale locale = res.getConfiguration().locale;

        String unitsTrade = res.getString(R.string.x_units);
        String longPosition = res.getString(R.string.long_label);
        String shortPosition = res.getString(R.string.short_label);
        String cancelString = res.getString(R.string.close);
        String pips = res.getString(R.string.x_pips);
        int profitColor = res.getColor(R.color.global_profit);
        int lossColor = res.getColor(R.color.global_loss);
        int transparentColor = res.getColor(R.color.transparent);
        int activeColor = res.getColor(R.color.active_trade_row);
        mConstants = new Constants(locale, unitsTrade, longPosition,
                shortPosition, cancelString, pips, profitColor, lossColor,
                transparentColor, activeColor);

        previousItem = null;
        selectedCurrency = null;
    }

    @Override
    public int getViewTypeCount() {
        return NUM_ROW_TYPES;
    }

    @Override
    public int getItemViewType(int position) {
        return RowHelper.find(mRowData.get(position)).ordinal();
    }

    @Override
    public Object getItem(int position) {
        return mRowData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the layout id of the row kind, so all rows of the same kind report the same id.
        return RowHelper.find(mRowData.get(position)).getViewResId();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mRowData == null ? 0 : mRowData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Position currentPosition = mRowData.get(position);
        // instrument may be null. The row then shows the raw instrument name and requests no
        // price.
        Instrument instrument = mPositionsInterface.findInstrument(currentPosition.getInstrument());
        Holder holder;
        RowHelper layout = RowHelper.find(currentPosition);

        if (convertView == null) {
            // mContext must be an Activity here, and it must be a FragmentActivity for the row
            // click handler.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layout.getViewResId(), parent, false);
            // The holder type matches the layout: HEDGE builds a HedgeHolder, NORMAL a plain
            // Holder.
            holder = layout.getHolder(convertView);
            convertView.setTag(holder);

            // A fresh view takes the key for this index.
            mViewContextMap.put(convertView, buildPriceWatchKey(position));
        } else {
            holder = (Holder) convertView.getTag();

            // A recycled view drops the key of the row it showed before. The client clears that
            // key only if no other view still uses it, and then the view takes the key for its new
            // index.
            String previousWatchKey = mViewContextMap.remove(convertView);
            if (previousWatchKey != null && !mViewContextMap.containsValue(previousWatchKey)) {
                unregisterPriceKey(previousWatchKey);
            }
            mViewContextMap.put(convertView, buildPriceWatchKey(position));
        }
        // Listeners are attached again on each bind because they capture the index and holder of
        // this row.
        initClickListeners(position, convertView, holder);

        // The highlight state is set on every bind so a recycled view does not keep the look of
        // the row it showed before. A matching row also becomes previousItem.
        if (selectedCurrency != null && selectedCurrency.equals(currentPosition.getInstrument())) {
            holder.cancel.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(mConstants.mActiveColor);
            previousItem = convertView;
        } else {
            holder.cancel.setVisibility(View.GONE);
            convertView.setBackgroundColor(mConstants.mTransparentColor);
        }

        // supportsActiveState decides whether the row gets a live price watch or a single price request.
        convertView = layout.populateData(application.getActiveClient(),
                application.getActiveAccount().accountId(),
                mViewContextMap.get(convertView), currentPosition, instrument,
                mPositionsInterface.supportsActiveState(), convertView, holder, mConstants);
        // populateData returns the same row view it was given.
        return convertView;
    }

    /**
     * Does nothing when there is no active client.
     */
    private void unregisterPriceKey(String previousWatchKey) {
        TradeFacade fxClient = application.getActiveClient();
        if (fxClient != null) {
            fxClient.clearTradeCache(previousWatchKey);
        }
    }

    private String buildPriceWatchKey(int position) {
        return WATCH_PRICES_KEY_PREFIX + position;
    }

    /**
     * Clears every key still held by a view but keeps the map; reset also empties the map.
     */
    public void finish() {
        for (String key : mViewContextMap.values()) {
            unregisterPriceKey(key);
        }
    }

    /**
     * Releases the rows' price watches and the selection, before the list is rebuilt or goes
     * away. Rows bound later take new watches.
     */
    public void reset() {
        // finish must run before the map is cleared, since it reads the keys from the map.
        finish();
        mViewContextMap.clear();
        removePositionFocus();
    }

    /** A position was closed: its row was the selected one, so the selection goes. */
    public void onPositionClosed() {
        removePositionFocus();
    }

    private void initClickListeners(final int position, final View row, final Holder h) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the highlight from the row selected before, unless the click is on that
                // same view.
                if (previousItem != null && !(previousItem == v)) {
                    Holder idh = (Holder) previousItem.getTag();
                    idh.cancel.setVisibility(View.GONE);
                    previousItem.setBackgroundColor(mConstants.mTransparentColor);
                }

                String currencyPosition = mRowData.get(position).getInstrument();
                // A click on the already selected instrument turns the selection off. Any other
                // click selects this row, scrolls to it and points the chart at its instrument.
                if (selectedCurrency != null && selectedCurrency.equals(currencyPosition)) {
                    h.cancel.setVisibility(View.GONE);
                    v.setBackgroundColor(mConstants.mTransparentColor);
                    selectedCurrency = null;
                    previousItem = null;
                } else {
                    h.cancel.setVisibility(View.VISIBLE);
                    v.setBackgroundColor(mConstants.mActiveColor);
                    selectedCurrency = currencyPosition;
                    previousItem = v;
                    mPositionsInterface.scrollToPosition(position);

                    // Update the chart with the correct currency pair
                    FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                    // Only a ChartFragment in the chart container is updated. Any other fragment,
                    // or none, leaves the chart as it is.
                    Fragment f = fm.findFragmentById(R.id.chart_container);
                    if (f instanceof ChartFragment) {
                        ChartFragment fragment = (ChartFragment) f;
                        fragment.getChartComponents()
                                .changeInstrument(null, mRowData.get(position).getInstrument());
                    }
                }
            }
        });

        // The close label and its listener are set on each bind because the button is reused
        // across rows.
        h.cancel.setText(mConstants.mCancelString);
        h.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close confirmation is shown only when checkReadOnly returns false. The
                // position is read from the list at click time through the captured index.
                if(!application.checkReadOnly(mContext)) {
                    Position closing = mRowData.get(position);
                    mPositionsInterface.confirmClosePosition(closing,
                            mPositionsInterface.findInstrument(closing.getInstrument()));
                }
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are redrawn first, and then gains and losses are totalled again over the current
        // list.
        super.notifyDataSetChanged();

        updateGainsAndLosses();
    }

    /**
     * Positive values go to the gains sum, and zero or negative ones go to the losses sum.
     */
    private void updateGainsAndLosses() {
        BigDecimal mGainsTotal = BigDecimal.ZERO;
        BigDecimal mLossesTotal = BigDecimal.ZERO;
        for (Position position : mRowData) {
            BigDecimal profitLoss = getProfitLoss(position);
            if (profitLoss.signum() > 0) {
                mGainsTotal = mGainsTotal.add(profitLoss);
            } else {
                mLossesTotal = mLossesTotal.add(profitLoss);
            }
        }
    }

    private BigDecimal getProfitLoss(Position position) {
        return BigDecimal.ZERO;
    }


    /**
     * Clears the highlighted position row.
     */
    public void removePositionFocus() {
        previousItem = null;
        selectedCurrency = null;
    }

    /**
     * Holds the view references for one row and is stored as the row view's tag. In a hedge row,
     * side, units, quote and currentQuote show the long leg.
     */
    private static class Holder {
        TextView pair;
        TextView profitLoss;
        TextView pips;
        Button cancel;
        // The position this holder was last bound to, so late callbacks can be ignored.
        Position boundPosition;

        TextView side;
        TextView units;
        TextView quote;
        TextView currentQuote;
    }

    /**
     * Adds the short leg's fields for hedge rows.
     */
    private static class HedgeHolder extends Holder {
        TextView sideHedge;
        TextView unitsHedge;
        TextView quoteHedge;
        TextView currentQuoteHedge;
    }

    /**
     * Each constant pairs a layout with the code that finds its views and fills them with one
     * position's data.
     */
    private enum RowHelper {
        NORMAL {
            @Override
            public int getViewResId() {
                return R.layout.leftpanel_position_row;
            }

            @Override
            public View populateData(final TradeFacade fxClient, final String accountId, final String watchKey,
                    final Position currentPosition, final Instrument instrument,
                    boolean isActive, View row, final Holder holder, final Constants constants) {
                // The holder is bound first, so callbacks from an earlier bind of this holder see
                // a different position and return.
                holder.boundPosition = currentPosition;
                // The default is five decimals unless the instrument gives its display precision;
                // for example, 0.001 strips to scale 3.
                int precisionScale = 5;
                final TradingSide tradingSide = currentPosition.getSide();
                if (instrument != null) {
                    precisionScale = instrument.getDisplayPrecision().stripTrailingZeros().scale();
                    holder.pair.setText(instrument.getDisplayName());
                } else {
                    holder.pair.setText(currentPosition.getInstrument());
                }

                int currentUnits;
                BigDecimal currentQuote;

                // BUY shows the long units and long average price. Any other side shows the short
                // ones.
                if (tradingSide == TradingSide.BUY) {
                    // Units are cast to int for display and for the price lookup.
                    currentUnits = (int) currentPosition.getLongUnits();
                    holder.side.setText(constants.mLongPosition + " @");
                    currentQuote = currentPosition.getLongAvgPrice();

                } else {
                    currentUnits = (int) currentPosition.getShortUnits();
                    holder.side.setText(constants.mShortPosition + " @");
                    currentQuote = currentPosition.getShortAvgPrice();
                }

                // mUnitsTrade is a format string that takes the units as an int.
                holder.units.setText(String.format(constants.mUnitsTrade, currentUnits));
                holder.quote.setText(StringUtils.bigDecimalToCurrencyString(
                        currentQuote, constants.mLocale, precisionScale, 6));

                if (instrument != null) {
                    final int units = currentUnits;
                    final BigDecimal quote = currentQuote;
                    final int scale = precisionScale;

                    TradeFacade.Callback<Price> handler = new TradeFacade.Callback<Price>() {
                        @Override
                        public void onSuccess(Price price) {
                            // Skips the update if the holder now shows another position.
                            if (holder.boundPosition != currentPosition) {
                                return;
                            }
                            BigDecimal currentQuote = price
                                    .getPriceForSide(tradingSide, units);
                            holder.currentQuote.setText(StringUtils.bigDecimalToCurrencyString(
                                    currentQuote, constants.mLocale, scale, 6));

                            // Pips are computed at one decimal, from the average entry quote to
                            // the live quote for this side.
                            BigDecimal pips = getPips(quote, currentQuote, tradingSide, instrument.getPip(), 1);
                            holder.pips.setText(String.format(constants.mPips, StringUtils.bigDecimalToCurrencyString(pips,
                                    constants.mLocale, 1, 6)));

                            // Get the profit/loss
                            fxClient.fetchValueWithType(accountId, currentPosition, RequestType.STANDARD, new TradeFacade.Callback<BigDecimal>() {
                                @Override
                                public void onSuccess(BigDecimal profitLoss) {
                                    if (holder.boundPosition != currentPosition) {
                                        return;
                                    }
                                    holder.profitLoss.setText(StringUtils.bigDecimalToCurrencyString(
                                            profitLoss, constants.mLocale, 2, 4));

                                    // The colour follows the sign of the pips, not of the
                                    // profit/loss value. Zero pips counts as profit, and a hidden
                                    // profit/loss view keeps its colour.
                                    if (holder.profitLoss.getVisibility() == View.VISIBLE) {
                                        if (pips.signum() < 0) {
                                            holder.profitLoss.setTextColor(constants.mLossColor);
                                            holder.pips.setTextColor(constants.mLossColor);
                                        } else {
                                            holder.profitLoss.setTextColor(constants.mProfitColor);
                                            holder.pips.setTextColor(constants.mProfitColor);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.e("PositionRowAdapter", "getProfitLossForPosition error: ", e);
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e("PositionRowAdapter", "watchPrices error: ", e);
                        }
                    };
                    if (isActive) {
                        fxClient.fetchPrice(watchKey, currentPosition.getInstrument(), accountId, handler);
                    } else {
                        fxClient.fetchPriceForInstrument(currentPosition.getInstrument(), accountId, handler);
                    }
                }
                return row;
            }

            @Override
            public Holder getHolder(View row) {
                Holder holder = new Holder();
                holder.pair = (TextView) row.findViewById(R.id.position_pair);
                holder.profitLoss = (TextView) row.findViewById(R.id.position_profit_loss);
                holder.pips = (TextView) row.findViewById(R.id.position_pips);
                holder.cancel = (Button) row.findViewById(R.id.position_close_button);
                holder.units = (TextView) row.findViewById(R.id.position_units_1);
                holder.side = (TextView) row.findViewById(R.id.position_side_1);
                holder.quote = (TextView) row.findViewById(R.id.position_quote_1);
                holder.currentQuote = (TextView) row.findViewById(R.id.position_current_quote_1);
                return holder;
            }
        },
        HEDGE {
            @Override
            public int getViewResId() {
                return R.layout.leftpanel_hedge_position_row;
            }

            @Override
            public View populateData(final TradeFacade fxClient, final String accountId, final String watchKey,
                    final Position currentPosition, final Instrument instrument,
                    boolean isActive, View row, final Holder holder, final Constants constants) {
                // The cast holds because getItemViewType keeps HEDGE views apart, so their holders
                // come from HEDGE.getHolder.
                HedgeHolder hedgeHolder = (HedgeHolder) holder;
                hedgeHolder.boundPosition = currentPosition;
                int precisionScale = 5;
                if (instrument != null) {
                    precisionScale = instrument.getDisplayPrecision().stripTrailingZeros().scale();
                    hedgeHolder.pair.setText(instrument.getDisplayName());
                } else {
                    hedgeHolder.pair.setText(currentPosition.getInstrument());
                }

                // Long side
                int unitsLong = (int) currentPosition.getLongUnits();
                hedgeHolder.side.setText(constants.mLongPosition + " @");
                BigDecimal currentQuoteLong = currentPosition.getLongAvgPrice();

                // Short side
                int unitsShort = (int) currentPosition.getShortUnits();
                hedgeHolder.sideHedge.setText(constants.mShortPosition + " @");
                BigDecimal currentQuoteShort = currentPosition.getShortAvgPrice();

                // The long leg goes in the first set of fields and the short leg in the second.
                hedgeHolder.units.setText(String.format(constants.mUnitsTrade, unitsLong));
                hedgeHolder.unitsHedge.setText(String.format(constants.mUnitsTrade, unitsShort));
                hedgeHolder.quote.setText(StringUtils.bigDecimalToCurrencyString(
                        currentQuoteLong, constants.mLocale, precisionScale, 6));
                hedgeHolder.quoteHedge.setText(StringUtils.bigDecimalToCurrencyString(
                        currentQuoteShort, constants.mLocale, precisionScale, 6));

                if (instrument != null) {
                    final int scale = precisionScale;

                    TradeFacade.Callback<Price> handler = new TradeFacade.Callback<Price>() {
                        @Override
                        public void onSuccess(Price price) {
                            if (hedgeHolder.boundPosition != currentPosition) {
                                return;
                            }
                            // Long side
                            BigDecimal currentQuote = price
                                    .getPriceForSide(TradingSide.BUY, unitsLong);
                            hedgeHolder.currentQuote.setText(StringUtils.bigDecimalToCurrencyString(
                                    currentQuote, constants.mLocale, scale, 6));

                            // Short side
                            BigDecimal shortCurrentQuote = price
                                    .getPriceForSide(TradingSide.SELL, unitsShort);
                            hedgeHolder.currentQuoteHedge.setText(StringUtils.bigDecimalToCurrencyString(
                                    shortCurrentQuote, constants.mLocale, scale, 6));

                            // Get the pips
                            BigDecimal pips = getHedgePips(
                                    unitsLong, unitsShort,
                                    currentPosition.getLongAvgPrice(), currentPosition.getShortAvgPrice(),
                                    currentQuote, shortCurrentQuote, instrument.getPip(), 1);
                            hedgeHolder.pips.setText(String.format(constants.mPips, StringUtils.bigDecimalToCurrencyString(
                                    pips, constants.mLocale, 1, 6)));

                            // Get the profit/loss
                            fxClient.fetchValueWithType(accountId, currentPosition, RequestType.STANDARD, new TradeFacade.Callback<BigDecimal>() {
                                @Override
                                public void onSuccess(BigDecimal profitLoss) {
                                    if (hedgeHolder.boundPosition != currentPosition) {
                                        return;
                                    }
                                    hedgeHolder.profitLoss.setText(StringUtils.bigDecimalToCurrencyString(
                                            profitLoss, constants.mLocale, 2, 4));

                                    // The colour follows the sign of the unit-weighted pips from
                                    // both legs.
                                    if (hedgeHolder.profitLoss.getVisibility() == View.VISIBLE) {
                                        if (pips.signum() < 0) {
                                            hedgeHolder.profitLoss.setTextColor(constants.mLossColor);
                                            hedgeHolder.pips.setTextColor(constants.mLossColor);
                                        } else {
                                            hedgeHolder.profitLoss.setTextColor(constants.mProfitColor);
                                            hedgeHolder.pips.setTextColor(constants.mProfitColor);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.e("PositionRowAdapter", "getProfitLossForPosition error: ", e);
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e("PositionRowAdapter", "watchPrices error: ", e);
                        }
                    };
                    if (isActive) {
                        fxClient.fetchPrice(watchKey, currentPosition.getInstrument(), accountId, handler);
                    } else {
                        fxClient.fetchPriceForInstrument(currentPosition.getInstrument(), accountId, handler);
                    }
                }
                return row;
            }

            @Override
            public Holder getHolder(View row) {
                HedgeHolder holder = new HedgeHolder();
                holder.pair = (TextView) row.findViewById(R.id.position_pair);
                holder.profitLoss = (TextView) row.findViewById(R.id.position_profit_loss);
                holder.pips = (TextView) row.findViewById(R.id.position_pips);
                holder.cancel = (Button) row.findViewById(R.id.position_close_button);
                holder.units = (TextView) row.findViewById(R.id.position_units_1);
                holder.side = (TextView) row.findViewById(R.id.position_side_1);
                holder.quote = (TextView) row.findViewById(R.id.position_quote_1);
                holder.currentQuote = (TextView) row.findViewById(R.id.position_current_quote_1);
                holder.unitsHedge = (TextView) row.findViewById(R.id.position_units_2);
                holder.sideHedge = (TextView) row.findViewById(R.id.position_side_2);
                holder.quoteHedge = (TextView) row.findViewById(R.id.position_quote_2);
                holder.currentQuoteHedge = (TextView) row.findViewById(R.id.position_current_quote_2);
                return holder;
            }
        };

        /**
         * isHedgedPosition alone decides the row kind.
         */
        public static RowHelper find(Position position) {
            if (position.isHedgedPosition()) {
                return HEDGE;
            }
            return NORMAL;
        }

        public abstract int getViewResId();

        public abstract Holder getHolder(View row);

        public abstract View populateData(TradeFacade fxClient, String accountId, String watchKey,
                Position currentPosition, Instrument instrument,
                boolean isActive, View row, Holder holder, Constants constants);

        /**
         * Measures the move from entry quote to current quote in pips, rounded half-even to the
         * given scale. The result is negated for any side other than BUY, so a falling price
         * counts as a gain on a short. For example, with entry 1.1000, current 1.1025 and pip
         * 0.0001 at scale 1, BUY gives 25.0 and SELL gives -25.0.
         */
        private static BigDecimal getPips(BigDecimal quote, BigDecimal currentQuote,
                TradingSide currentSide, BigDecimal pip, int scale) {
            BigDecimal pips = currentQuote.subtract(quote);
            if (currentSide != TradingSide.BUY) {
                pips = pips.negate();
            }
            return pips.divide(pip, scale, BigDecimal.ROUND_HALF_EVEN);
        }

        /**
         * Returns the unit-weighted average of both legs' pips. For example, 1000 units long at
         * +25.0 and 3000 short at -5.0 give (25000.0 - 15000.0) / 4000 = 2.5. The result keeps the
         * scale of the weighted sum. If both unit counts are zero, the division throws
         * ArithmeticException.
         */
        private static BigDecimal getHedgePips(int unitsLong, int unitsShort,
                BigDecimal priceLong, BigDecimal priceShort,
                BigDecimal currentQuoteLong, BigDecimal currentQuoteShort,
                BigDecimal pip, int pipsScale) {
            BigDecimal pipsLong = RowHelper.getPips(priceLong, currentQuoteLong, TradingSide.BUY,
                    pip, pipsScale);
            BigDecimal pipsShort = RowHelper.getPips(priceShort, currentQuoteShort,
                    TradingSide.SELL, pip, pipsScale);
            BigDecimal tlong = BigDecimal.valueOf(unitsLong);
            BigDecimal tshort = BigDecimal.valueOf(unitsShort);
            BigDecimal totalPips = tlong.multiply(pipsLong).add(tshort.multiply(pipsShort));
            return totalPips.divide(tlong.add(tshort), BigDecimal.ROUND_HALF_EVEN);
        }
    }

    /**
     * Holds the resolved locale, strings and colours shared by all rows, built once in the
     * adapter's constructor.
     */
    private class Constants {
        /**
         * The locale comes from the resource configuration and is used for number formatting.
         */
        private final Locale mLocale;
        private final String mUnitsTrade;
        private final String mLongPosition;
        private final String mShortPosition;
        private final String mCancelString;
        private final String mPips;
        private final int mProfitColor;
        private final int mLossColor;
        private final int mTransparentColor;
        private final int mActiveColor;
        @SuppressWarnings("unused")
        private final int SCALE_CONDITION = 1;
        @SuppressWarnings("unused")
        private final int SCALE_PROFIT = 2;

        Constants(Locale locale, String unitsTrade, String longPosition,
                String shortPosition, String cancelString, String pips,
                int profitColor, int lossColor, int transparentColor, int activeColor) {
            mLocale = locale;
            mUnitsTrade = unitsTrade;
            mLongPosition = longPosition;
            mShortPosition = shortPosition;
            mCancelString = cancelString;
            mPips = pips;
            mProfitColor = profitColor;
            mLossColor = lossColor;
            mTransparentColor = transparentColor;
            mActiveColor = activeColor;
        }
    }
}
