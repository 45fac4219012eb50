/*
 * Runs the screen for creating or editing a price alert, either a plain price level (type 0) or a
 * moving-average alert (type 1), chosen by the alertType argument the static factories store.
 * onCreateView finds the views, wires the listeners, builds the price callback and then calls
 * restoreState and setupInitialSymbol, reading the saved state or, when there is none, the factory
 * arguments through the same keys. attachListeners and detachListeners form a pair, driven by
 * onResume/onStop and by setActive, that start and stop the live price watch under one shared key
 * and register or unregister the preference listener. Each price that fetchPrice delivers goes to
 * priceCallback, which shows the mid quote and may prefill the price input. Back presses first
 * close the input panel and may then hand control back to the alerts list.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.customviews.ModifyIndicatorSettings;
import com.solnofen.fxtrade.lib.graphs.indicators.SMA;
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;
import com.solnofen.fxtrade.lib.utils.PriceUtils;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.ui.CustomToolbar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import unnamed.ActivityStateChecker;
import unnamed.Analytics;
import unnamed.InstrumentCache;
import unnamed.HeaderInputMethodProvider;
import unnamed.Logger;
import unnamed.DisplayUtils;
import unnamed.NumberFormatter;
import unnamed.SymbolFormatter;
import unnamed.SmaConfig;
import unnamed.TradeFacade;
import unnamed.WatchKeyFactory;

/**
 * Subclasses supply launchAlert and getPriceVisibility; the factories build PriceAlertFragment as
 * the concrete type.
 */
public abstract class CreateOrModifyPAFrag extends BackPressedFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key names shared by the factory arguments, onSaveInstanceState and restoreState, so one
     * bundle layout serves both the first start and recreation.
     */
    public static String modifyingKey = "modifying";
    public static String modifyingIdKey = "modifyingID";
    public static String priceKey = "price";
    public static String symbolKey = "symbol";
    public static String granularityKey = "granularity";
    public static String periodKey = "period";

    /**
     * Sends one analytics event whose properties are the action, result and instrument; the
     * anonymous HashMap subclass fills itself in its instance initializer.
     */
    public void trackPriceAlertEvent(final String action, final String result, final String instrument) {
        Analytics.getInstance().trackEvent("Executed Price Alert", new HashMap<String, Object>() {
            {
                put("Action", action);
                put("Result", result);
                put("Instrument", instrument);
            }
        });
    }

    /**
     * Offsets in milliseconds added to the current time by getExpiryTime; expiryIndex indexes this
     * array and the expiry label array alike, so both must keep the same order.
     */
    public static final long[] expiryOffsets = AbstractTradeFragment.EXPIRY_DURATIONS_MS;

    public EditText priceInput;
    public CustomToolbar toolbar;
    public Button timeFrameButton;
    public ViewFlipper contentFlipper;
    public ModifyIndicatorSettings indicatorSettings;
    public TextView smaLabel;
    public TextView expiresLabel;
    public SymbolsHorizontalScrollView symbolsScroll;
    public TrackedFieldLayout priceLayout;
    public TextView priceText;
    public TextView spreadText;
    public TradeFacade.Callback<Price> priceCallback;
    public View priceRow;

    /**
     * Set once a prefill text has been scheduled, so later price ticks do not overwrite the field;
     * subscribePrice resets it for every new subscription.
     */
    public boolean priceLoaded;
    /**
     * Guards the one-time prefill from the argument price, so it is applied to the first matching
     * price update only.
     */
    public boolean prefilled;
    /**
     * True when a new (not modifying) alert arrived with a price argument; it makes priceCallback
     * prefer that price over the live midpoint, and a switch to a different symbol clears it.
     */
    public boolean pendingPrefill;

    /**
     * Restored from saved state and passed to the fragment cache in onSaveInstanceState.
     */
    public String baseFragmentTag;

    public final String defaultSymbol = "EUR/USD";

    /**
     * Short date and time in the device locale, used for the "expires" label.
     */
    public final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public View expiryRow;
    public boolean modifying = false;
    public int alertType;

    /**
     * Must return a View visibility constant; onCreateView applies it to the price container.
     */
    public abstract int getPriceVisibility();

    /**
     * Opens the activity's input panel over the tracked price fields; the host activity must be an
     * ImageViewActivity because getImageActivity casts it.
     */
    private void attachTracking(TrackedFieldLayout trackedFields) {
        HeaderInputMethodProvider callbacks = new HeaderInputMethodProvider(getContext(), null);
        getImageActivity().show(getView(), trackedFields, callbacks);
    }

    /**
     * Undoes attachListeners; the watch key string matches the one subscribePrice uses, so it
     * clears the same price subscription, and the null check covers a missing active client.
     */
    private void detachListeners() {
        priceRow.setOnClickListener(null);
        priceInput.setOnFocusChangeListener(null);
        priceInput.setOnClickListener(null);
        expiryRow.setOnClickListener(null);
        TradeFacade tradeFacade = MainApplication.instance.getActiveClient();
        if (null != tradeFacade) {
            tradeFacade.clearTradeCache(WatchKeyFactory.create(this,
                    "CreateOrModifyPAFrag#WatchPrices"));
        }
        SharedPreferences prefs = MainApplication.instance.getPreferences();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Besides the click and focus listeners, this subscribes to prices for whatever symbol the
     * scroll view holds at that moment, so it needs onCreateView to have run first.
     */
    private void attachListeners() {
        priceRow.setOnClickListener(priceRowClickListener);
        priceInput.setOnFocusChangeListener(priceFocusListener);
        priceInput.setOnClickListener(priceInputClickListener);
        expiryRow.setOnClickListener(expiryClickListener);

        String symbol = symbolsScroll.getSelectedSymbol();
        subscribePrice(symbol);

        SharedPreferences prefs = MainApplication.instance.getPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * A plain new alert: only the type is stored, so restoreState leaves modifying false and picks
     * the symbol itself.
     */
    public static CreateOrModifyPAFrag newInstanceForType(int type) {
        PriceAlertFragment thisFrag = new PriceAlertFragment();
        Bundle extras = new Bundle();
        extras.putInt("alertType", type);
        thisFrag.setArguments(extras);
        return thisFrag;
    }

    /**
     * Editing a price-level alert: type 0 with modifying set, so restoreState and
     * setupInitialSymbol both read the symbol and price from these arguments and lock the symbol
     * choice.
     */
    public static CreateOrModifyPAFrag newModifyInstance(long id, String symbol, double price, long expiry) {
        PriceAlertFragment thisFrag = new PriceAlertFragment();
        Bundle extras = new Bundle();
        extras.putLong(modifyingIdKey, id);
        extras.putString(symbolKey, symbol);
        extras.putDouble(priceKey, price);
        extras.putInt("alertType", 0);
        extras.putLong("expiry", expiry);
        extras.putBoolean(modifyingKey, true);
        thisFrag.setArguments(extras);
        return thisFrag;
    }

    /**
     * Editing an SMA alert: type 1 with granularity and period, but no price, so the modify path
     * reads getDouble's 0.0 default for the price field.
     */
    public static CreateOrModifyPAFrag newSmaInstance(long id, String symbol, String granularity, int period) {
        PriceAlertFragment thisFrag = new PriceAlertFragment();
        Bundle extras = new Bundle();
        extras.putLong(modifyingIdKey, id);
        extras.putString(symbolKey, symbol);
        extras.putString(granularityKey, granularity);
        extras.putInt("alertType", 1);
        extras.putBoolean(modifyingKey, true);
        extras.putInt(periodKey, period);
        thisFrag.setArguments(extras);
        return thisFrag;
    }

    /**
     * The expiry is computed at call time, so the label shows the selected offset counted from the
     * moment of the call, not from when the offset was picked.
     */
    public final void updateExpiryText() {
        expiresLabel.setText(String.format(getString(R.string.expires_x), dateFormat.format(getExpiryTime())));
    }

    /**
     * Type 0 fills the title's placeholder with an empty string, type 1 with the SMA label, and
     * any other type leaves the title empty.
     */
    public final void updateModifyTitle() {
        String title = "";
        if (alertType == 0) {
            title = getString(R.string.modify_x_price_signal, "");
        } else if (1 == alertType) {
            String sma = getString(R.string.sma);
            title = String.format(getString(R.string.modify_x_price_signal), sma);
        }
        toolbar.setTitle(title);
    }

    public CreateOrModifyPAFrag() {
        super();
    }

    public String[] expiryOptions;

    /**
     * Toolbar navigation goes through the same back handling as the system back key.
     */
    public final CustomToolbar.NavigationListener toolbarBackListener = () -> {
        onBackPressedFragment();
    };

    /**
     * Callers pass the current alertType as the second argument; adding tells the subclass whether
     * to create or update.
     */
    public abstract void launchAlert(boolean adding, final int id);

    /**
     * A tap on the price row hands off to the subclass in create or modify mode, depending on
     * modifying.
     */
    public final View.OnClickListener priceRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (modifying) {
                startModifyAlert(alertType);
            } else {
                startNewAlert(alertType);
            }
        }
    };

    /**
     * Forwards to launchAlert with adding set to false.
     */
    public final void startModifyAlert(int alertType) {
        launchAlert(false, alertType);
    }

    /**
     * Starts creating a new alert of the given type.
     */
    public final void startNewAlert(int alertType) {
        // Forwards to launchAlert with adding set to true.
        launchAlert(true, alertType);
    }

    /**
     * Only price-level alerts use the price panel, so focus on the input opens it for type 0 only.
     */
    public final View.OnFocusChangeListener priceFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && alertType == 0) {
                attachTracking(priceLayout);
            }
        }
    };

    /**
     * Opens the panel on a tap too, which matters when the field already has focus and no focus
     * change fires.
     */
    public final View.OnClickListener priceInputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (alertType == 0) {
                attachTracking(priceLayout);
            }
        }
    };

    /**
     * Shows the expiry choices with the current expiryIndex preselected; a pick writes its label
     * into expiryRow (which must be a TextView), stores the new index and refreshes the expiry
     * text.
     */
    public final View.OnClickListener expiryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label array is read again on each tap, so its order must match expiryOffsets for
            // the chosen index to pick the right duration.
            final String[] labels = getResources().getStringArray(R.array.price_alert_expiry_array);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle(getResources().getText(R.string.expiry))
                    .setSingleChoiceItems(labels, expiryIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((TextView) expiryRow).setText(labels[which]);
                                    expiryIndex = which;
                                    updateExpiryText();
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // no-op
                        }
                    });
            AlertDialog alertDialog = alertBuilder.show();
            alertDialog.setCanceledOnTouchOutside(true);

        }
    };

    /**
     * Lets the user pick the SMA time frame; smaConfig holds the selection, and the sentence label
     * and the button are both rebuilt from it.
     */
    public final View.OnClickListener timeFrameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] labels = smaConfig.getTimeFrameNames();
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle(getResources().getText(R.string.time_frame))
                    .setSingleChoiceItems(labels, smaConfig.getSelectedIndex(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is stored first so that getSelectedLabel in the next
                            // lines already reflects the new choice.
                            smaConfig.selectIndex(which);
                            String sma = getString(R.string.sma);
                            smaLabel.setText(String.format(getString(R.string.send_notification_when_average_price_x_x_x), sma, smaPeriod, smaConfig.getSelectedLabel()));
                            timeFrameButton.setText(smaConfig.getLabelAt(which));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // no-op
                        }
                    });
            AlertDialog alertDialog = alertBuilder.show();
            alertDialog.setCanceledOnTouchOutside(true);
        }
    };

    /**
     * Default period of 14, the same fallback restoreState uses when the key is missing.
     */
    public int smaPeriod = 14;
    /**
     * Created in onCreateView before restoreState, which calls setGranularity on it.
     */
    public SmaConfig smaConfig;

    /**
     * The default of 9 selects the tenth entry, so both the offsets and the labels need at least
     * ten.
     */
    public int expiryIndex = 9; // index into expiryOffsets and the expiry labels

    /**
     * Must run after the views and smaConfig exist; a null bundle means a new alert with the
     * defaults, while a non-null one may be saved state or the factory arguments.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Falls back to daily granularity when none is stored; valueOf throws for a name that
            // is not a Granularity constant.
            Granularity gran = Granularity.D;
            if (null != savedInstanceState.getString(granularityKey)) {
                gran = Granularity.valueOf(savedInstanceState.getString(granularityKey));
            }
            smaPeriod = savedInstanceState.getInt(periodKey, 14);
            smaConfig.setGranularity(gran);
            String sma = getString(R.string.sma);
            smaLabel.setText(String.format(getString(R.string.send_notification_when_average_price_x_x_x), sma, smaPeriod, smaConfig.getSelectedLabel()));

            alertType = savedInstanceState.getInt("alertType", 0);
            // The flipper child index equals alertType, so child 0 is the price layout and child 1
            // the SMA layout.
            contentFlipper.setDisplayedChild(alertType);
            modifying = savedInstanceState.getBoolean(modifyingKey, false);
            baseFragmentTag = savedInstanceState.getString("BaseFragmentTag");
        }

        // Seeds a fresh SMA indicator with the restored period so the settings view opens on that
        // value.
        Indicator indicator = new SMA();
        indicator.settings.get("Period").setValue(smaPeriod);

        // sets up indicator settings view
        HeaderInputMethodProvider callbacks = new HeaderInputMethodProvider(getContext(), null);
        indicatorSettings.setupWithIndicator(indicator, getImageActivity(), new ArrayList<>(), callbacks, null, null, null);
        timeFrameButton.setText(smaConfig.getButtonLabel());

        // A modified alert keeps its instrument, so the symbol picker is locked in that case.
        symbolsScroll.setLock(modifying);

        // Sets the new-alert title first; the modifying branch below replaces it.
        updateNewTitle();

        // modifying can only be true when the bundle was non-null, so reading from it here is safe
        // from a null bundle.
        if (modifying) {
            symbolsScroll.setSelectedSymbol(savedInstanceState.getString(symbolKey));
            // Clearing and then appending leaves the cursor at the end of the formatted price.
            priceInput.setText("");
            priceInput.append(NumberFormatter.format(BigDecimal.valueOf(savedInstanceState.getDouble(priceKey))));
            updateModifyTitle();
        } else {
            // setupInitialSymbol runs after this method and selects a symbol again, so this choice
            // may be replaced.
            if (null != savedInstanceState && savedInstanceState.containsKey(symbolKey)) {
                symbolsScroll.setSelectedSymbol(savedInstanceState.getString(symbolKey));
            } else {
                symbolsScroll.setSelectedSymbol(defaultSymbol);
            }
            // A price in the bundle defers to priceCallback, which applies it once a quote has
            // arrived.
            if (null != savedInstanceState && savedInstanceState.containsKey(priceKey)) {
                pendingPrefill = true;
            }
        }
    }

    public void refreshSymbols() {
        symbolsScroll.refreshSymbols();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setActive(boolean active) {
        // Skips attaching or detaching while the activity is unavailable, since the listeners rely
        // on its views and panel.
        if (!ActivityStateChecker.isUnavailable(getActivity())) {
            if (active) {
                attachListeners();
            } else {
                detachListeners();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // With no saved state the factory arguments act as the state, so restoreState reads both
        // through the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_modify_price_alert, null);

        expiryRow = view.findViewById(R.id.expiry_edit);

        View priceContainer = view.findViewById(R.id.modify_pa_price_container);
        // The subclass decides whether the price block is shown.
        priceContainer.setVisibility(getPriceVisibility());
        priceInput = view.findViewById(R.id.price);

        priceLayout = view.findViewById(R.id.price_layout);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setListener(toolbarBackListener);

        priceRow = view.findViewById(R.id.modify_pa_price_edit);

        contentFlipper = view.findViewById(R.id.contentFlipper);

        timeFrameButton = view.findViewById(R.id.sma_time_frame_button);
        timeFrameButton.setOnClickListener(timeFrameClickListener);

        indicatorSettings = view.findViewById(R.id.alerts_indicator_settings);

        // Keeps smaPeriod and the sentence label in step with the period edited in the indicator
        // settings.
        indicatorSettings.setSmaValueChangedListener(new ModifyIndicatorSettings.ValueChangedListener() {
            @Override
            public void onValueChanged(int period) {
                smaPeriod = period;
                String sma = getString(R.string.sma);
                smaLabel.setText(String.format(getString(R.string.send_notification_when_average_price_x_x_x), sma, smaPeriod, smaConfig.getSelectedLabel()));
            }
        });

        // Created here, ahead of restoreState and any dialog that reads it.
        smaConfig = new SmaConfig(getContext());

        smaLabel = view.findViewById(R.id.alerts_sma_label);

        expiresLabel = view.findViewById(R.id.expiry_row);
        expiryOptions = getResources().getStringArray(R.array.price_alert_expiry_array);

        // Uses the default expiryIndex at this point; the dialog updates the label later.
        updateExpiryText();

        // Limits the price input to digits plus the default locale's decimal separator, for
        // example a comma in locales that write 1,2345.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        char decimalDelimiter = symbols.getDecimalSeparator();
        DisplayUtils.setDigitsInput(priceInput, decimalDelimiter);

        FrameLayout scrollContainer = view.findViewById(R.id.instrument_scroll_container);

        priceText = view.findViewById(R.id.pa_price);
        spreadText = view.findViewById(R.id.pa_spread);

        // The symbol picker is built in code and added to the layout only after all the callbacks
        // are set.
        symbolsScroll = new SymbolsHorizontalScrollView(getContext());
        symbolsScroll.setOnSymbolChangedListener(new SymbolsHorizontalScrollView.OnSymbolChangedListener() {
            @Override
            public void onSymbolChanged(String newSymbol, boolean selectedBySwipe) {
                // subscribe to price updates for the new symbol
                if (alertType == 0) {
                    subscribePrice(newSymbol);

                    Bundle args = getArguments();
                    // A switch to any symbol other than the one in the arguments drops the pending
                    // argument prefill; with no symbol argument the "-" fallback never matches a
                    // real symbol, so the flag is cleared.
                    if (null == args || !newSymbol.equals(args.getString(symbolKey, "-"))) {
                        pendingPrefill = false;
                    }


                    // Gets the decimal scale for the current symbol
                    int decimalScale = MainApplication.instance.findInstrument(newSymbol).getDisplayPrecisionScale();
                    // Matches the input precision to the instrument, for example five decimals for
                    // a symbol whose display scale is five.
                    SymbolFormatter.setPrecision(priceInput, decimalScale);
                }
            }
        });
        priceCallback = new TradeFacade.Callback<Price>() {
            @Override
            public void onSuccess(Price price) {
                /*
                 * Prefill the market price for new alerts,
                 * but only if the price has not yet been loaded
                 */
                String prefillPrice = null;
                // HALF_UP rounding is used for the displayed quote only; the prefilled text below
                // is rounded separately.
                PriceUtils priceDisplay = new PriceUtils(price, MainApplication.instance.findInstrument(price.getInstrumentName()), RoundingMode.HALF_UP);
                // The mid price in three parts: base and pips in the price field, the pipette beside them
                // (launchAlert joins the two texts back into the quote).
                priceText.setText(priceDisplay.getBaseMid().concat(priceDisplay.getPipsMid()));
                spreadText.setText(priceDisplay.getPippetteMid());

                // The argument price wins once, when it is pending, not yet used, the alert is new
                // and the arguments still carry it.
                Bundle args = getArguments();
                if (pendingPrefill && !prefilled && !modifying && null != args && args.containsKey(priceKey)) {
                    int decimalCount = MainApplication.instance.findInstrument(symbolsScroll.getSelectedSymbol()).getDisplayPrecisionScale();
                    BigDecimal argumentPrice = BigDecimal.valueOf(args.getDouble(priceKey));
                    // HALF_EVEN rounding to the display scale, so 1.123445 at scale 5 becomes
                    // 1.12344.
                    BigDecimal roundedPrice = argumentPrice.setScale(decimalCount, RoundingMode.HALF_EVEN);
                    prefillPrice = NumberFormatter.format(roundedPrice);
                    prefilled = true;
                } else if (!pendingPrefill && !modifying && !priceLoaded) {
                    prefillPrice = NumberFormatter.format(price.getMidpoint());
                }

                if (null != prefillPrice) {
                    final String text = prefillPrice;
                    // The text is set after the next layout pass, and the listener removes itself
                    // first so it runs exactly once.
                    priceInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            priceInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            priceInput.setText("");
                            priceInput.append(text);
                        }
                    });
                    priceLoaded = true;
                }
            }

            @Override
            public void onError(Exception err) {
                Logger.error(err, "[AddPriceAlert] initViews onError");
            }
        };

        scrollContainer.addView(symbolsScroll);

        restoreState(savedInstanceState);

        setupInitialSymbol();

        // INVISIBLE rather than GONE keeps the spread's space in the layout;
        // onSharedPreferenceChanged applies the same rule later.
        if (MainApplication.instance.getPreferences().getBoolean(getResources().getString(R.string.show_long_press_vice_versa_key), false)) {
            spreadText.setVisibility(View.INVISIBLE);
        } else {
            spreadText.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shows the left panel again on dual-pane layouts, undoing the hiding done in
        // setupInitialSymbol.
        if (getResources().getBoolean(R.bool.dual_pane)) {
            View parentPanel = getActivity().findViewById(R.id.left_panel);
            if (null != parentPanel) {
                parentPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns early before onCreateView has built the callback or when no symbol is selected yet.
     */
    public final void subscribePrice(final String symbol) {
        if (null == symbol || null == priceCallback) {
            return;
        }
        // A fresh subscription lets the next quote prefill the midpoint again for a new alert.
        priceLoaded = false;

        TradeFacade facade = MainApplication.instance.getActiveClient();
        // The watch key matches the one detachListeners clears, so a new fetch under the same key
        // stands in for the old one.
        facade.fetchPrice(WatchKeyFactory.create(this, "CreateOrModifyPAFrag#WatchPrices"), symbol,
                MainApplication.instance.getActiveAccount().accountId(), priceCallback);
    }

    /**
     * On dual-pane layouts the left panel is hidden while this editor is shown, and onDestroyView
     * shows it again.
     */
    public final void setupInitialSymbol() {
        if (getResources().getBoolean(R.bool.dual_pane)) {
            View parentPanel = getActivity().findViewById(R.id.left_panel);
            if (null != parentPanel) {
                parentPanel.setVisibility(View.GONE);
            }
        }

        String symbol = defaultSymbol;
        // When modifying, the symbol and price come from the arguments, which also restores the
        // price after recreation because onSaveInstanceState stores no price.
        if (modifying) {
            Bundle args = getArguments();
            symbol = args.getString(symbolKey);
            priceInput.setText("");
            priceInput.append(NumberFormatter.format(BigDecimal.valueOf(args.getDouble(priceKey))));
            updateModifyTitle();
        } else {
            updateNewTitle();

            // A new alert starts on the first selected instrument in the cache, or on the default
            // symbol when that list is empty.
            if (!InstrumentCache.getSelected().isEmpty()) {
                symbol = InstrumentCache.getSelected().get(0).getName();
            }
        }

        symbolsScroll.setSelectedSymbol(symbol);
        // The chosen symbol is set before loading so the list opens on it.
        symbolsScroll.loadSymbols();

        // The price is typed through the activity's input panel, not the system keyboard.
        DisplayUtils.disableSoftInput(priceInput);
    }

    /**
     * Same rules as updateModifyTitle, using the new-alert string.
     */
    public final void updateNewTitle() {
        String title = "";
        if (alertType == 0) {
            title = getString(R.string.new_x_price_signal, "");
        } else if (1 == alertType) {
            String sma = getString(R.string.sma);
            title = String.format(getString(R.string.new_x_price_signal), sma);
        }
        toolbar.setTitle(title);
    }

    /**
     * Throws ClassCastException if the host activity is not an ImageViewActivity.
     */
    private ImageViewActivity getImageActivity() {
        return (ImageViewActivity) getActivity();
    }

    /**
     * For example, an offset of 3,600,000 ms gives an expiry one hour after the current time.
     */
    public long getExpiryTime() {
        long selectedTime = new Date().getTime();
        long delta = expiryOffsets[expiryIndex];
        return selectedTime + delta;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the listeners and price watch that onStop removes.
        attachListeners();

        priceInput.requestFocus();

        // Price-level alerts open with the input panel already showing.
        if (alertType == 0) {
            attachTracking(priceLayout);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public boolean handleBackPressed(boolean useDefault) {
        // true uses the base fragment back behaviour; false goes straight to the alerts list.
        return useDefault ? super.onBackPressedFragment() : showPriceAlertsPanel();
    }

    @Override
    public boolean onBackPressedFragment() {
        boolean handled = false;
        // An open input panel is closed first and focus moves to the price row, so the edit field
        // does not reopen it.
        if (isPanelOpen()) {
            dismissPanel();
            priceRow.requestFocus();
            handled = true;
        }
        // On tablets, closing a panel returns false; only when no panel was open does it swap back
        // to the alerts list. On phones the result is true only if a panel was closed.
        if (getResources().getBoolean(R.bool.tablet)) {
            if (handled) {
                return false;
            }
            handled = showPriceAlertsPanel();
        }

        return handled;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with attachListeners in onResume and hides any open input panel.
        detachListeners();
        dismissPanel();
    }

    public boolean showPriceAlertsPanel() {
        // Does nothing and returns false when the activity cannot take a fragment transaction.
        if (ActivityStateChecker.isUnavailable(getActivity())) {
            return false;
        }
        boolean result;
        if (getResources().getBoolean(R.bool.tablet)) {
            FragmentManager fragmentManager = getFragmentManager();
            // Reuses an existing alerts fragment found by its tag, or creates one.
            Fragment alertsView = fragmentManager.findFragmentByTag(PriceAlertsFragment.class.getSimpleName());
            if (null == alertsView) {
                alertsView = new PriceAlertsFragment();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.card_left_in, R.anim.card_right_out, R.anim.card_left_out, R.anim.card_right_in);
            // The list stays in the deck's detail container; the editor over it goes.
            transaction.replace(R.id.trade_detail_container, alertsView, PriceAlertsFragment.class.getSimpleName());
            // The replace and the removal of this editor are committed together, so both happen in
            // one transaction.
            transaction.remove(this);
            transaction.commit();

            SwipePanelRelativeLayout root = getActivity().findViewById(R.id.deck_panel_container);
            // Swipes are enabled again on the deck once the editor is gone.
            root.setShouldRespondToSwipe(true);
            result = true;
        } else {
            // The panel state is read before this fragment removes itself.
            result = ((PhoneImageViewActivity) getActivity()).isShowingPanel();
            // The editor goes, so the alerts list it covered shows again.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
        return result;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only the spread preference is handled; any exception, such as from a missing view or
            // context after detach, is logged and not rethrown.
            if (key.equals(this.getContext().getString(R.string.show_long_press_vice_versa_key))) {
                TextView spreadText = getView().findViewById(R.id.pa_spread);
                if (sharedPreferences.getBoolean(key, false)) {
                    spreadText.setVisibility(View.INVISIBLE);
                } else {
                    spreadText.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Logger.error(e, "onSharedPreferenceChanged exception");
        }
    }

    /**
     * Here we save the state of the page when leaving this fragment
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Tracks which type of price alert is selected
        outState.putBoolean(modifyingKey, modifying);
        // These keys match what restoreState reads, so the flipper, title and lock come back as
        // they were.
        outState.putInt("alertType", alertType);

        // Tracks sma selected options
        outState.putString(granularityKey, smaConfig.getGranularity().name());
        // Granularity is stored by its enum name, which restoreState passes to
        // Granularity.valueOf.
        outState.putInt(periodKey, smaPeriod);

        // Tracks which symbol is selected
        outState.putString(symbolKey, symbolsScroll.getSelectedSymbol());

        // The tag is written only when set, and restoreState gets null for it otherwise.
        if (null != baseFragmentTag) {
            outState.putString("BaseFragmentTag", baseFragmentTag);
        }

        // The same bundle is also handed to the fragment cache under this fragment's back-stack
        // tag.
        MainApplication.instance.getFragmentCache(baseFragmentTag).saveState(this.getBackStackTag(), outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Closing the panel means hiding the activity's input method.
     */
    private void dismissPanel() {
        ImageViewActivity imageActivity = getImageActivity();
        imageActivity.hideInputMethod();
    }

    /**
     * The panel counts as open while the activity reports its input surface visible.
     */
    private boolean isPanelOpen() {
        ImageViewActivity imageActivity = getImageActivity();
        return imageActivity.isSurfaceVisible();
    }
}
