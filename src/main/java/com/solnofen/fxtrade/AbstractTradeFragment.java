package com.solnofen.fxtrade;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;


import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.AppContainer;
import unnamed.OrderModification;
import unnamed.OrderRequest;
import unnamed.TradeFacade;

/**
 * Base of the trade and order entry screens that the submit strategies read their values from:
 * it holds the entry fields of the ticket layout, the account, symbol, side and live quote, and
 * validates and submits the fields through the submit strategy that the trade type sets.
 */
public abstract class AbstractTradeFragment extends BackPressedFragment {

    /**
     * The expiry choices of the order and alert screens, in milliseconds from now: 1, 2, 3, 6 and
     * 12 hours, 1, 2 and 3 days, 1 week, 1, 3 and 6 months (30-day months).
     */
    public static final long[] EXPIRY_DURATIONS_MS = {
            3600000L, 7200000L, 10800000L, 21600000L, 43200000L,
            86400000L, 172800000L, 259200000L, 604800000L,
            2592000000L, 7776000000L, 15552000000L
    };

    /** Whether the ticket opens a trade at market or places an order at a price. */
    public enum OrderType {
        TRADE,
        ORDER
    }

    /** What a kind of ticket (trade or order) decides: its fields, its submit strategy, its tracking. */
    public interface AbstractOrderHelper {
        void initialize(AbstractTradeFragment tradeFragment, AbstractTrade abstractTrade);

        int getFieldVisibility(int id);

        boolean hasQuotePrice();

        int getUnitsForPrice(AbstractTradeFragment tradeFragment);

        void trackSubmit(AbstractTradeFragment tradeFragment, String directionText, String source, FieldsObject fieldsObject);

        int getType();
    }

    /**
     * What the account's API supports of the trade defaults and prices. Legacy and v20 accounts
     * take the same default types; v20 quotes carry the depth of market.
     */
    public enum VersionHelper {
        LEGACY,
        V20;

        /** The units typed in the ticket; 0 while the field is empty. */
        public int getUnitsForPrice(AbstractTradeFragment tradeFragment) {
            String units = tradeFragment.mUnitsEditText.getText().toString().trim();
            return units.isEmpty() ? 0 : Integer.parseInt(units);
        }

        /** The symbol and its home-currency conversion pairs, each once. */
        public List<String> getTradeSymbols(String symbol, String quoteHomeSymbol, String baseHomeSymbol) {
            List<String> symbols = new ArrayList<>();
            for (String tradeSymbol : new String[]{symbol, quoteHomeSymbol, baseHomeSymbol}) {
                if (tradeSymbol != null && !symbols.contains(tradeSymbol)) {
                    symbols.add(tradeSymbol);
                }
            }
            return symbols;
        }

        public boolean isSupportedTradeSizeType(Resources res, String type) {
            return type.equals(res.getString(R.string.tradeSizeValuesUnits))
                    || type.equals(res.getString(R.string.tradeSizeValuesPercentNav))
                    || type.equals(res.getString(R.string.tradeSizeValuesHomeCurrency));
        }

        public boolean isSupportedTakeProfitType(TradeDefaultOption option) {
            return option.isPips() || option.isPercentPrice() || option.isPercentNav() || option.isPercentBalance();
        }

        public boolean isSupportedStopLossType(TradeDefaultOption option) {
            return isSupportedTakeProfitType(option);
        }

        public boolean isSupportedTrailingStopType(TradeDefaultOption option) {
            return isSupportedTakeProfitType(option);
        }

        public boolean isSupportedUpperBoundType(TradeDefaultOption option, TradingSide side) {
            return side == TradingSide.BUY && isSupportedTakeProfitType(option);
        }

        public boolean isSupportedLowerBoundType(TradeDefaultOption option, TradingSide side) {
            return side == TradingSide.SELL && isSupportedTakeProfitType(option);
        }

        /** The bounds the user entered go onto the order modification; an empty bound is left as it is. */
        public void setModifyOrderBounds(FieldsObject fields, com.solnofen.fxtrade.sdk.OrderModification modification) {
            if (fields.getUpperBound() != null) {
                modification.setUpperBound(fields.getUpperBound());
            }
            if (fields.getLowerBound() != null) {
                modification.setLowerBound(fields.getLowerBound());
            }
        }

        /** A quote with both ladders, so the depth of market has rows to show. */
        public boolean isValidPrice(Price price) {
            return price != null && price.getAskRungs().length > 0 && price.getBidRungs().length > 0;
        }
    }

    /**
     * One trade default of the trade defaults settings: whether it is on, its type (pips, percent
     * of price, NAV or balance; for the size units, percent of NAV or home currency) and its value.
     */
    public class TradeDefaultOption {
        private final boolean enabled;
        private final String type;
        private final BigDecimal value;

        public TradeDefaultOption(int enabledKey, int typeKey, int valueKey, int defaultType) {
            enabled = mPrefs.getBoolean(getString(enabledKey), false);
            type = mPrefs.getString(getString(typeKey), getString(defaultType));
            String stored = mPrefs.getString(getString(valueKey), "0");
            value = new BigDecimal(TextUtils.isEmpty(stored) ? "0" : stored.replace(',', '.'));
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getType() {
            return type;
        }

        public BigDecimal getValue() {
            return value;
        }

        public boolean isPips() {
            return type.equals(getString(R.string.risk_type_pips));
        }

        public boolean isPercentPrice() {
            return type.equals(getString(R.string.risk_type_percent_price));
        }

        public boolean isPercentNav() {
            return type.equals(getString(R.string.risk_type_percent_nav));
        }

        public boolean isPercentBalance() {
            return type.equals(getString(R.string.risk_type_percent_balance));
        }
    }

    protected AppContainer mApp;
    protected SharedPreferences mPrefs;
    protected Bundle mCallerArgs;
    protected FxAccount mAccount;
    protected String mActiveSymbol;
    protected TradingSide mTradingSide = TradingSide.BUY;
    protected Price mCurrentQuotePrice;
    protected AbstractOrderHelper mAbstractType;
    protected AbstractTrade mAbstractTrade;
    protected Long mMaxUnitsAvailable;
    protected SubmitStrategy mSubmitStrategy;

    protected RelativeLayout mLayout;
    protected EditText mUnitsEditText;
    protected EditText mQuoteEditText;
    protected EditText mTakeProfitEditText;
    protected EditText mStopLossEditText;
    protected EditText mTrailingStopEditText;
    protected EditText mUpperBoundEditText;
    protected EditText mLowerBoundEditText;
    protected View mUpperBoundContainer;
    protected View mLowerBoundContainer;
    protected View mReadOnlyLabel;
    protected View mFocusRemover;
    protected NumpadKeyboard mNumpadKeyboard;

    private boolean mActive;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (AppContainer) requireContext().getApplicationContext();
        // The app's settings, where the trade defaults screen writes.
        mPrefs = mApp.getPreferences();
        mCallerArgs = getArguments() != null ? getArguments() : new Bundle();
        FxAccount account = mCallerArgs.getParcelable("activeAccount");
        mAccount = account != null ? account : mApp.getActiveAccount();
        mActiveSymbol = mCallerArgs.getString("symbol");
        if (mActiveSymbol == null) {
            mActiveSymbol = mPrefs.getString(getString(R.string.pref_key_last_symbol), "EUR/USD");
        }
        TradingSide side = mCallerArgs.getParcelable("directionIsBuy");
        if (side != null) {
            mTradingSide = side;
        }
    }

    /** Binds the entry fields of the layout that the subclass inflated into mLayout. */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUnitsEditText = mLayout.findViewById(R.id.units_edit_text);
        mQuoteEditText = mLayout.findViewById(R.id.quote_edit_text);
        mTakeProfitEditText = mLayout.findViewById(R.id.take_profit_edit_text);
        mStopLossEditText = mLayout.findViewById(R.id.stop_loss_edit_text);
        mTrailingStopEditText = mLayout.findViewById(R.id.trailing_stop_edit_text);
        mUpperBoundEditText = mLayout.findViewById(R.id.upper_bound_edit_text);
        mLowerBoundEditText = mLayout.findViewById(R.id.lower_bound_edit_text);
        mUpperBoundContainer = mLayout.findViewById(R.id.upper_bound_container);
        mLowerBoundContainer = mLayout.findViewById(R.id.lower_bound_container);
        mReadOnlyLabel = mLayout.findViewById(R.id.read_only_label);
        mFocusRemover = mLayout.findViewById(R.id.focus_remover);
        mLayout.findViewById(R.id.submit_trade_button).setOnClickListener(v -> submit());
        if (mCallerArgs.containsKey("quoteValue")) {
            mQuoteEditText.setText(String.valueOf(mCallerArgs.getDouble("quoteValue")));
        }
        return mLayout;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateBasedOnInitialValues();
    }

    /** Shows the account, symbol and side that the ticket was opened with. */
    public void updateBasedOnInitialValues() {
        onTradingSide(mTradingSide);
    }

    @Override public void setActive(boolean active) {
        mActive = active;
    }

    @Override public void onStart() {
        super.onStart();
        watchPriceUpdateTradeDefaults(mActiveSymbol);
    }

    protected void onTradingSide(TradingSide tradingSide) {
    }

    /** Each field container follows the trade type: hidden fields are GONE. */
    protected void resetFieldVisibility() {
        int[] ids = {R.id.price_quote_container, R.id.expiry_container};
        for (int id : ids) {
            View view = mLayout.findViewById(id);
            if (view != null) {
                view.setVisibility(getFieldVisibility(id));
            }
        }
        mUpperBoundContainer.setVisibility(getBoundVisibility(R.id.upper_bound_container));
        mLowerBoundContainer.setVisibility(getBoundVisibility(R.id.lower_bound_container));
    }

    protected int getFieldVisibility(int id) {
        return mAbstractType.getFieldVisibility(id);
    }

    /** A buy takes an upper price bound, a sell a lower one. */
    protected int getBoundVisibility(int id) {
        boolean shown = id == R.id.upper_bound_container ? mTradingSide == TradingSide.BUY : mTradingSide == TradingSide.SELL;
        return shown ? getFieldVisibility(id) : View.GONE;
    }

    protected void resetFieldData() {
        for (EditText field : new EditText[]{mUnitsEditText, mTakeProfitEditText, mStopLossEditText,
                mTrailingStopEditText, mUpperBoundEditText, mLowerBoundEditText}) {
            field.setText("");
            field.setError(null);
        }
    }

    protected void setAccount(FxAccount account) {
        mAccount = account;
    }

    /**
     * The most units an order on the chosen side may take in the account: the units available that
     * the account's quote carries (a buy goes long at the bid's figure, a sell short at the ask's),
     * else the instrument's maximum.
     */
    protected void updateUnitsAvailable(FxAccount account) {
        Instrument instrument = getInstrument();
        Price quote = mCurrentQuotePrice;
        Integer available = account == null || quote == null ? null
                : mTradingSide == TradingSide.SELL ? quote.askUnitsAvailable : quote.bidUnitsAvailable;
        mMaxUnitsAvailable = available != null ? Long.valueOf(available) : instrument == null ? null : instrument.getMaxTradeUnits();
    }

    protected DecimalFormat getDecimalFormat() {
        Instrument instrument = getInstrument();
        if (instrument == null) {
            return null;
        }
        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(instrument.getDisplayPrecisionScale());
        format.setMaximumFractionDigits(instrument.getDisplayPrecisionScale());
        return format;
    }

    public VersionHelper getVersionHelper() {
        return mAccount != null && mAccount.getVersion() == FxAccount.Version.V20 ? VersionHelper.V20 : VersionHelper.LEGACY;
    }

    public AppContainer getApplication() {
        return mApp;
    }

    public void setSubmitStrategy(SubmitStrategy submitStrategy) {
        mSubmitStrategy = submitStrategy;
    }

    /** Follows the live price of the symbol while the ticket shows it. */
    protected void watchPriceUpdateTradeDefaults(final String symbol) {
        if (mAccount == null || symbol == null) {
            return;
        }
        mApp.getActiveClient().fetchPrices(getClass().getSimpleName(), Collections.singletonList(symbol),
                mAccount.accountId(), new TradeFacade.Callback<Map<String, Price>>() {
                    @Override public void onSuccess(Map<String, Price> prices) {
                        Price price = prices.get(symbol);
                        if (price != null && isAdded() && symbol.equals(mActiveSymbol)) {
                            onPrice(price);
                        }
                    }

                    @Override public void onError(Exception exc) {
                    }
                });
    }

    protected void onPrice(Price price) {
        mCurrentQuotePrice = price;
    }

    protected boolean isNumpadVisible() {
        return mNumpadKeyboard != null && mNumpadKeyboard.getVisibility() == View.VISIBLE;
    }

    private BigDecimal readPrice(EditText field) {
        String text = field.getText().toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Checks the units against the instrument's maximum; the code's message goes on the field. */
    protected boolean validateUnits(boolean showError, boolean requestFocus) {
        Long max = mMaxUnitsAvailable;
        String error = mSubmitStrategy.getUnitsErrorMessage(getVersionHelper().getUnitsForPrice(this),
                max == null ? Integer.MAX_VALUE : (int) Math.min(Integer.MAX_VALUE, max));
        if (showError) {
            mUnitsEditText.setError(error);
            if (error != null && requestFocus) {
                mUnitsEditText.requestFocus();
            }
        }
        return error == null;
    }

    /** Checks the optional fields that hold a value: take profit, stop loss, trailing stop, bounds. */
    protected boolean validateOptionalFields(boolean showError) {
        if (mSubmitStrategy == null || mCurrentQuotePrice == null) {
            return true;
        }
        boolean buy = mTradingSide == TradingSide.BUY;
        String direction = getString(buy ? R.string.buy : R.string.sell);
        BigDecimal quote = mAbstractType.hasQuotePrice() ? readPrice(mQuoteEditText) : null;
        BigDecimal entry = quote != null ? quote : buy ? mCurrentQuotePrice.getAskPrice() : mCurrentQuotePrice.getBidPrice();
        BigDecimal close = quote != null ? quote : buy ? mCurrentQuotePrice.getBidPrice() : mCurrentQuotePrice.getAskPrice();
        BigDecimal value;
        boolean valid = true;
        String[] errors = {
                (value = readPrice(mTakeProfitEditText)) == null ? null : mSubmitStrategy.getTakeProfitErrorMessage(value, mTradingSide, direction, close),
                (value = readPrice(mStopLossEditText)) == null ? null : mSubmitStrategy.getStopLossErrorMessage(value, mTradingSide, direction, close),
                (value = readPrice(mTrailingStopEditText)) == null ? null : mSubmitStrategy.getTrailingStopErrorMessage(value),
                (value = readPrice(mUpperBoundEditText)) == null || !buy ? null : mSubmitStrategy.getUpperBoundErrorMessage(value, direction, entry),
                (value = readPrice(mLowerBoundEditText)) == null || buy ? null : mSubmitStrategy.getLowerBoundErrorMessage(value, direction, entry)};
        EditText[] fields = {mTakeProfitEditText, mStopLossEditText, mTrailingStopEditText, mUpperBoundEditText, mLowerBoundEditText};
        for (int i = 0; i < fields.length; i++) {
            if (showError) {
                fields[i].setError(errors[i]);
            }
            valid &= errors[i] == null;
        }
        return valid;
    }

    /** Validates the ticket and, when it holds, asks the user to confirm the submit. */
    public void submit() {
        boolean valid = validateUnits(true, true);
        String quoteError = null;
        if (mAbstractType.hasQuotePrice()) {
            quoteError = mSubmitStrategy.getQuoteErrorMessage(readPrice(mQuoteEditText));
            mQuoteEditText.setError(quoteError);
        }
        if (!valid || quoteError != null || !validateOptionalFields(true)) {
            return;
        }
        FieldsObject fields = new FieldsObject();
        fields.setUnits(getVersionHelper().getUnitsForPrice(this));
        fields.setQuotePrice(readPrice(mQuoteEditText));
        // The expiry container holds no picker: an order is good for a month, the chart ticket's default too.
        fields.setExpiry(mAbstractType.hasQuotePrice() ? new java.util.Date(System.currentTimeMillis() + EXPIRY_DURATIONS_MS[9]) : null);
        fields.setTakeProfit(readPrice(mTakeProfitEditText));
        fields.setStopLoss(readPrice(mStopLossEditText));
        fields.setTrailingStop(readPrice(mTrailingStopEditText));
        fields.setUpperBound(readPrice(mUpperBoundEditText));
        fields.setLowerBound(readPrice(mLowerBoundEditText));
        mSubmitStrategy.getConfirmDialog(requireActivity(), fields).show();
    }

    public TradingSide getDirection() {
        return mTradingSide;
    }

    public int getUnitsForPrice() {
        return mAbstractType.getUnitsForPrice(this);
    }

    public Price getCurrentQuotePrice() {
        return mCurrentQuotePrice;
    }

    public Instrument getInstrument() {
        return mApp.findInstrument(mActiveSymbol);
    }

    public String getSymbol() {
        return mActiveSymbol;
    }

    public String getAccountId() {
        return mAccount.accountId();
    }

    public void storeSymbolAsLastUsed() {
        mPrefs.edit().putString(getString(R.string.pref_key_last_symbol), mActiveSymbol).apply();
    }

    public void trackEvent(int eventRes) {
        mApp.track(getString(eventRes));
    }

    public void trackSubmit(FieldsObject fieldsObject) {
        mAbstractType.trackSubmit(this, getString(mTradingSide == TradingSide.BUY ? R.string.buy : R.string.sell),
                mCallerArgs.getString("source"), fieldsObject);
    }

    /** Closes the ticket: the page it was pushed on is popped, a tab's ticket is cleared. */
    public void finish() {
        if (isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else if (mLayout != null) {
            resetFieldData();
        }
    }

    /**
     * Copies the request's values that the modify task does not set one by one (the price bounds)
     * into the order modification, before it is submitted.
     */
    public static void copyOrderValues(OrderRequest request, OrderModification modification) {
        modification.setUpperBound(request.getUpperBound());
        modification.setLowerBound(request.getLowerBound());
    }

    /** A hint shown with the order entry: status 0 is none, 2 a FIFO violation with its text. */
    public static class OrderEntryHint {
        public int status;
        public String text;
    }
}
