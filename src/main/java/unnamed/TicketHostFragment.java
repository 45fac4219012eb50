package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.ModifyOrderFragment;
import com.solnofen.fxtrade.ModifyTradeFragment;
import com.solnofen.fxtrade.OpenTradeFragment;
import com.solnofen.fxtrade.OrdersListFragment;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.ReduceTradeTicket;
import com.solnofen.fxtrade.TabletImageViewActivity;
import com.solnofen.fxtrade.TradeOrderStrategy;
import com.solnofen.fxtrade.TradingScreen;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * The screen the platform screens open to modify a trade or an order, or to reduce a trade, from
 * a row of the trade and order lists. It is the TradingScreen of the strategy for
 * that action (ModifyTradeFragment, ModifyOrderFragment, ReduceTradeTicket, made by their
 * factories): it shows the editable values, checks them with the strategy's own validators and
 * hands the request to the strategy, which sends it, reports the result and finishes this screen.
 */
public class TicketHostFragment extends BackPressedFragment implements TradingScreen, SharedElementTarget, ScrollListener {
    public static final String ARG_MODE = "ticketMode";
    public static final String ARG_TRADE = "trade";
    public static final String ARG_ACCOUNT = "account";
    public static final String ARG_TRAILING_STOP = "trailingStop";
    public static final String ARG_SOURCE = "source";
    public static final String WATCH_PRICE_KEY = "TicketHostFragment#WatchPrice";
    public static final String WATCH_TRADES_KEY = "TicketHostFragment#WatchTrades";

    /** What the screen does with its trade or order. */
    public enum Mode {
        MODIFY_TRADE,
        MODIFY_ORDER,
        REDUCE
    }

    public TradeOrderStrategy strategy;
    public Price price;
    public TradeList<Trade> trades = new TradeList<>();
    public String sharedElementName;
    public TextView titleView;
    public EditText unitsField;
    public EditText priceField;
    public EditText takeProfitField;
    public EditText stopLossField;
    public EditText trailingStopField;
    public Button submitButton;

    public static TicketHostFragment forTrade(Trade trade, FxAccount account, String trailingStop, String source) {
        return create(Mode.MODIFY_TRADE, trade, account, trailingStop, source);
    }

    public static TicketHostFragment forOrder(Order order, FxAccount account, String trailingStop, String source) {
        return create(Mode.MODIFY_ORDER, order, account, trailingStop, source);
    }

    public static TicketHostFragment reduce(Trade trade, FxAccount account, String trailingStop, String source) {
        return create(Mode.REDUCE, trade, account, trailingStop, source);
    }

    private static TicketHostFragment create(Mode mode, AbstractTrade trade, FxAccount account,
                                             String trailingStop, String source) {
        TicketHostFragment fragment = new TicketHostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode.name());
        args.putParcelable(ARG_TRADE, trade);
        args.putParcelable(ARG_ACCOUNT, account);
        args.putString(ARG_TRAILING_STOP, trailingStop);
        args.putString(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    public Mode getMode() {
        return Mode.valueOf(requireArguments().getString(ARG_MODE));
    }

    public AbstractTrade getTrade() {
        return requireArguments().getParcelable(ARG_TRADE);
    }

    /** A strategy runs once; the next attempt gets a new one from the same factory. */
    public TradeOrderStrategy.Factory createFactory() {
        StateHolder<TicketHostFragment> holder = new StateHolder<>("TicketHostFragment", this);
        TradeFacade facade = MainApplication.instance.getActiveClient();
        switch (getMode()) {
            case MODIFY_ORDER:
                return new ModifyOrderFragment.ModifyOrderFactory(holder, facade, (Order) getTrade(), true);
            case REDUCE:
                return new ReduceTradeTicket.ReduceTradeTicketFactory(holder, facade, (Trade) getTrade(), true);
            default:
                return new ModifyTradeFragment.ModifyTradeFactory(holder, facade, (Trade) getTrade(), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strategy = createFactory().create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_host, container, false);
        titleView = view.findViewById(R.id.ticket_title);
        Mode mode = getMode();
        if (mode != Mode.MODIFY_TRADE) {
            unitsField = showField(view, R.id.ticket_units_label, R.id.ticket_units, getString(R.string.units));
        }
        if (mode == Mode.MODIFY_ORDER) {
            priceField = showField(view, R.id.ticket_price_label, R.id.ticket_price, strategy.getPriceLabel(getResources()));
        }
        if (mode != Mode.REDUCE) {
            takeProfitField = showField(view, R.id.ticket_take_profit_label, R.id.ticket_take_profit, strategy.tpText);
            stopLossField = showField(view, R.id.ticket_stop_loss_label, R.id.ticket_stop_loss, strategy.slText);
            trailingStopField = showField(view, R.id.ticket_trailing_stop_label, R.id.ticket_trailing_stop, strategy.tsText);
        }
        submitButton = view.findViewById(R.id.ticket_submit);
        submitButton.setText(strategy.getSubmitLabel(getResources()));
        return view;
    }

    /** Shows a field of the layout and its label, both named by the label. */
    private static EditText showField(View view, int labelId, int fieldId, String label) {
        TextView labelView = view.findViewById(labelId);
        labelView.setText(label);
        labelView.setVisibility(View.VISIBLE);
        EditText field = view.findViewById(fieldId);
        field.setHint(label);
        field.setVisibility(View.VISIBLE);
        return field;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AbstractTrade trade = getTrade();
        String trailing = requireArguments().getString(ARG_TRAILING_STOP);
        titleView.setText(strategy.getDialogTitle(getResources()) + "\n" + trade.getSide() + " "
                + units(trade) + " " + trade.getInstrument()
                + (trailing == null || trailing.isEmpty() ? "" : "\n" + strategy.tsText + " " + trailing));
        if (sharedElementName != null) {
            ViewCompat.setTransitionName(titleView, sharedElementName);
        }
        if (savedInstanceState == null) {
            if (unitsField != null) {
                unitsField.setText(units(trade));
            }
            if (priceField != null) {
                priceField.setText(trade.getAmount().toPlainString());
            }
            if (takeProfitField != null && trade.getTakeProfit() != null) {
                takeProfitField.setText(trade.getTakeProfit().toPlainString());
            }
            if (stopLossField != null && trade.getStopLoss() != null && trade.getStopLoss().getPrice() != null) {
                stopLossField.setText(trade.getStopLoss().getPrice().toPlainString());
            }
            // The strategy sends ten times the field's distance and compares that with the trade's
            // stored distance, so the field starts at a tenth of it (an untouched field is no change).
            if (trailingStopField != null && trade.getTrailingStop() != null && trade.getTrailingStop().getDistance() != null) {
                trailingStopField.setText(trade.getTrailingStop().getDistance().scaleByPowerOfTen(-1).toPlainString());
            }
        }
        submitButton.setOnClickListener(v -> submit());
    }

    @Override
    public void onStart() {
        super.onStart();
        startWatching();
    }

    @Override
    public void onStop() {
        stopWatching();
        // An order's editor watches under the orders list's key, which its stop clears: the tablet's list, shown
        // beside the editor, subscribes again.
        if (strategy instanceof ModifyOrderFragment && getActivity() instanceof TabletImageViewActivity) {
            OrdersListFragment orders = ((TabletImageViewActivity) getActivity()).ordersFragment;
            if (orders != null && orders.isActive()) {
                orders.setActive(true);
            }
        }
        super.onStop();
    }

    @Override
    public void setActive(boolean isActive) {
        if (isActive) {
            startWatching();
        } else {
            stopWatching();
        }
    }

    /**
     * Watches the instrument's price (the market price the values are checked against) and the
     * account's trades, and lets the strategy watch its own trade or order (it tells when that is
     * closed meanwhile).
     */
    public void startWatching() {
        TradeFacade facade = MainApplication.instance.getActiveClient();
        FxAccount account = getAccount();
        if (facade == null || account == null) {
            return;
        }
        facade.fetchPrice(WATCH_PRICE_KEY, getTrade().getInstrument(), account.accountId(), new TradeFacade.Callback<Price>() {
            @Override
            public void onSuccess(Price result) {
                if (result != null) {
                    price = result;
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e, "TicketHostFragment price");
            }
        });
        facade.fetchTrades(WATCH_TRADES_KEY, account.accountId(), new TradeFacade.Callback<TradeList<Trade>>() {
            @Override
            public void onSuccess(TradeList<Trade> result) {
                trades = result;
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e, "TicketHostFragment trades");
            }
        });
        if (strategy instanceof ModifyTradeFragment) {
            ((ModifyTradeFragment) strategy).watchTrades(account.accountId());
        } else if (strategy instanceof ModifyOrderFragment) {
            ((ModifyOrderFragment) strategy).watchOpenOrders(account.accountId());
        }
    }

    public void stopWatching() {
        TradeFacade facade = MainApplication.instance.getActiveClient();
        if (facade != null) {
            facade.clearTradeCache(WATCH_PRICE_KEY);
            facade.clearInstrumentCache(WATCH_TRADES_KEY);
        }
        if (strategy instanceof ModifyTradeFragment) {
            ((ModifyTradeFragment) strategy).stopWatching();
        } else if (strategy instanceof ModifyOrderFragment) {
            ((ModifyOrderFragment) strategy).stopWatching();
        }
    }

    /** Builds the request from the fields, checks it and hands it to the strategy. */
    public void submit() {
        if (strategy.submitted) {
            strategy = createFactory().create();
        }
        OrderRequest request;
        try {
            request = buildRequest();
        } catch (NumberFormatException e) {
            strategy.createErrorDialog(getActivity(), getString(R.string.quote_error)).show();
            return;
        }
        String error = validate(request);
        if (error != null) {
            strategy.createErrorDialog(getActivity(), error).show();
            return;
        }
        strategy.submit(request, null);
    }

    public OrderRequest buildRequest() {
        AbstractTrade trade = getTrade();
        Mode mode = getMode();
        // An empty units field is no units, which validate refuses.
        BigDecimal unitsEntered = unitsField == null ? BigDecimal.valueOf(trade.getPrice()) : parse(unitsField);
        double units = unitsEntered == null ? 0 : unitsEntered.doubleValue();
        BigDecimal orderPrice = mode == Mode.MODIFY_ORDER ? parse(priceField) : marketPrice();
        BigDecimal takeProfit = takeProfitField == null ? null : parse(takeProfitField);
        BigDecimal stopLossPrice = stopLossField == null ? null : parse(stopLossField);
        StopLoss stopLoss = null;
        if (stopLossPrice != null) {
            boolean guaranteed = trade.getStopLoss() != null && trade.getStopLoss().getGuaranteed();
            stopLoss = StopLoss.ofPriceGuaranteed(getInstrument().getDisplayPrecisionScale(), stopLossPrice, guaranteed);
        }
        BigDecimal trailing = trailingStopField == null ? null : parse(trailingStopField);
        return new OrderRequest(units, orderPrice, takeProfit, stopLoss, trailing, null, null,
                trade instanceof Order ? ((Order) trade).getExpiryDate() : null);
    }

    /** The trade's units: AbstractTrade holds them in its double (the price is its BigDecimal). */
    private static String units(AbstractTrade trade) {
        return BigDecimal.valueOf(trade.getPrice()).stripTrailingZeros().toPlainString();
    }

    /** An empty field is no value (null); anything else must be a number. */
    private static BigDecimal parse(EditText field) {
        String text = field.getText().toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    /**
     * The strategy's own checks: the stop loss and take profit against the price the trade closes
     * at (the order's price for an order), the trailing distance, and the units.
     */
    public String validate(OrderRequest request) {
        AbstractTrade trade = getTrade();
        TradingSide side = trade.getSide();
        Mode mode = getMode();
        if (mode != Mode.MODIFY_TRADE && request.getUnits() <= 0) {
            return strategy.unitsGreaterThanZeroError;
        }
        if (mode == Mode.REDUCE) {
            if (request.getUnits() > trade.getPrice()) {
                return String.format(strategy.unitsMaxError,
                        NumberFormatter.format(trade.getPrice(), strategy.locale));
            }
            return price == null && getPrice2() == null ? getString(R.string.quote_error) : null;
        }
        BigDecimal reference = mode == Mode.MODIFY_ORDER ? request.getPrice() : marketPrice();
        if (mode == Mode.MODIFY_ORDER) {
            String quoteError = strategy.validateQuotePrice(reference);
            if (quoteError != null) {
                return quoteError;
            }
        }
        if (reference == null) {
            return getString(R.string.quote_error);
        }
        StopLoss stopLoss = request.getStopLoss();
        boolean guaranteed = stopLoss != null && stopLoss.getGuaranteed();
        // A stop loss is checked when one is set (OrderValidation takes an empty one as refused).
        String error = stopLoss == null ? null : strategy.validateOrderPrice(stopLoss.getPrice(), side, reference,
                guaranteed, BigDecimal.ZERO, mode == Mode.MODIFY_ORDER, trade);
        if (error == null && request.getTakeProfit() != null) {
            error = strategy.validateMarketPrice(request.getTakeProfit(), side, reference);
        }
        if (error == null && request.getTrailingStop() != null) {
            error = strategy.validateTrailingDistance(request.getTrailingStop());
        }
        return error;
    }

    /** The price the trade would close at now: the bid for a long, the ask for a short. */
    public BigDecimal marketPrice() {
        Price current = getPrice2();
        if (current == null) {
            return null;
        }
        return getTradingSide() == TradingSide.BUY ? current.getBidPrice() : current.getAskPrice();
    }

    @Override
    public Context getAppContext() {
        return getActivity();
    }

    @Override
    public FxAccount getAccount() {
        FxAccount account = getArguments() == null ? null : getArguments().getParcelable(ARG_ACCOUNT);
        return account != null ? account : MainApplication.instance.getActiveAccount();
    }

    @Override
    public Instrument getInstrument() {
        return MainApplication.instance.findInstrument(getTrade().getInstrument());
    }

    @Override
    public Price getPrice2() {
        if (price != null) {
            return price;
        }
        TradeFacade facade = MainApplication.instance.getActiveClient();
        FxAccount account = getAccount();
        return facade == null || account == null ? null : facade.getPrice(getTrade().getInstrument(), account.accountId());
    }

    @Override
    public TradingSide getTradingSide() {
        return getTrade().getSide();
    }

    /** Nothing is held back on this screen between the confirmation and the request. */
    @Override
    public void clearPendingTrade() {
    }

    /** Closes this screen. */
    @Override
    public void finish() {
        if (!isAdded()) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** The values stay as entered while the request runs. */
    @Override
    public void reload() {
    }

    /** The strategy's result, tracked with the screen that opened this one. */
    @Override
    public void showTradeDialog(String action, OpenTradeFragment.TradeType type, boolean succeeded, OrderRequest request) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Action", action);
        properties.put("Result", succeeded ? "Succeeded" : "Failed");
        properties.put("Source", requireArguments().getString(ARG_SOURCE));
        Analytics.getInstance().track("Trade Result", properties);
    }

    /** The account's trades on this instrument, keyed by trade id. */
    @Override
    public TradeList<Trade> getTradeStream() {
        TradeList<Trade> stream = new TradeList<>();
        String instrument = getTrade().getInstrument();
        for (int i = 0; i < trades.size(); i++) {
            Trade trade = trades.valueAt(i);
            if (instrument.equals(trade.getInstrument())) {
                stream.put(trade.getTradeId(), trade);
            }
        }
        return stream;
    }

    /** A modification or reduction is of a trade or order that is open: it is confirmed first. */
    @Override
    public boolean hasOpenTrade() {
        return true;
    }

    @Override
    public void setSharedElementName(String name) {
        sharedElementName = name;
        if (titleView != null) {
            ViewCompat.setTransitionName(titleView, name);
        }
    }
}
