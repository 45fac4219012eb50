/*
 * Turns one account transaction into the ready-made strings, colours and visibility flags that a
 * list row shows, so the adapter only copies values into views. The constructor does the work in
 * one pass: it loads the localized labels, computes profit/loss once through calculateProfitLoss,
 * picks a header through getItemHeader, formats units, side, price, date and balance, and then
 * replaces null strings with empty ones. The private helpers read fields that the constructor sets
 * earlier, so the order of its steps matters. After construction the getters only return the
 * stored values.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import androidx.core.content.ContextCompat;
import android.view.View;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.Transaction;
import com.solnofen.fxtrade.sdk.TransactionType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * Container class for account transaction details
 * Contains all the strings and data that are used to populate the row, meaning that
 * no data calculations or processing needs to be done within the adapter
 */
public class TransactionRowData {
    /**
     * Set up in the constructor to round toward negative infinity with at most two decimals, so a
     * balance of 1234.567 shows as 1234.56 with locale grouping, and -1.234 shows as -1.24.
     */
    private final NumberFormat mBalanceFormat = NumberFormat.getInstance();
    /**
     * Passed twice to the currency formatter, as 4 and as PRECISION + 2 = 6.
     */
    private final int PRECISION = 4;

    /**
     * Header labels are resolved once per row in the constructor. Several of them share one
     * resource: market order create, order filled and migrate trade open all use the buy_market
     * and sell_market strings, and both close types use close_trade.
     */
    private final String mMarketOrderCreateBuy;
    private final String mMarketOrderCreateSell;

    private final String mOrderFilledBuy;
    private final String mOrderFilledSell;

    private final String mMigrateTradeOpenBuy;
    private final String mMigrateTradeOpenSell;

    private final String mStopOrderCreate;
    private final String mMarketIfTouchedOrderCreateBuy;
    private final String mMarketIfTouchedOrderCreateSell;
    private final String mLimitOrderCreate;

    private final String mTradeClose;
    private final String mStopLossFilled;
    private final String mTakeProfitFilled;
    private final String mMarginCloseout;
    private final String mMigrateTradeClose;
    private final String mTrailingStopFilled;

    private final String mTradeUpdate;
    private final String mSetMarginRate;
    private final String mOrderUpdate;
    private final String mOrderCancel;

    private final String mDailyInterestPaid;
    private final String mDailyInterestCharged;
    private final String mDailyFinancing;
    private final String mBalanceInterest;

    private final String mCreate;

    private final String mMarginCallEnter;
    private final String mMarginCallExit;
    private final String mTransferFunds;
    private final String mFee;

    private final String mAtPrice;

    private final Transaction mTransaction;
    /**
     * Display values are written only by the constructor and read through the getters below.
     */
    private String mHeader;
    private String mInstrument;
    private int mInstrumentVisibility;
    private String mProfitLoss;
    private int mProfitLossColour;
    private int mDetailsVisibility;
    private String mUnits;
    private String mSide;
    private String mQuote;
    private String mDate;
    private int mBalanceVisibility;
    private String mBalance;
    private String mTicketNum;
    private long mId;

    public TransactionRowData(Context context, Transaction transaction) {
        Resources res = context.getResources();

        // The context must be an Activity whose Application is a MainApplication, or these casts
        // throw ClassCastException.
        MainApplication app = (MainApplication) ((Activity) context).getApplication();
        // May return null when the symbol is unknown; the instrument name line then falls back to
        // the raw symbol.
        Instrument instrument = app.findInstrument(transaction.symbol());

        // Uses the default locale's date-time style, not the resource configuration locale used
        // for profit/loss.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        mTransaction = transaction;

        // get string values in advance
        mBalanceFormat.setRoundingMode(RoundingMode.FLOOR);
        // Configured before any balance is formatted, because getBalance uses this format later in
        // the constructor.
        mBalanceFormat.setMaximumFractionDigits(2);

        mMarketOrderCreateBuy = res.getString(R.string.buy_market);
        mMarketOrderCreateSell = res.getString(R.string.sell_market);

        mOrderFilledBuy = res.getString(R.string.buy_market);
        mOrderFilledSell = res.getString(R.string.sell_market);

        mMigrateTradeOpenBuy = res.getString(R.string.buy_market);
        mMigrateTradeOpenSell = res.getString(R.string.sell_market);

        mStopOrderCreate = res.getString(R.string.stop_order);
        mMarketIfTouchedOrderCreateBuy = res.getString(R.string.buy_entry);
        mMarketIfTouchedOrderCreateSell = res.getString(R.string.sell_entry);
        mLimitOrderCreate = res.getString(R.string.standard_limit_order);

        mTradeClose = res.getString(R.string.close_trade);
        mStopLossFilled = res.getString(R.string.stop_loss);
        mTakeProfitFilled = res.getString(R.string.take_profit);
        mMarginCloseout = res.getString(R.string.margin_closeout);
        mMigrateTradeClose = res.getString(R.string.close_trade);
        mTrailingStopFilled = res.getString(R.string.trailing_stop);

        mTradeUpdate = res.getString(R.string.change_trade);
        mSetMarginRate = res.getString(R.string.change_margin);
        mOrderUpdate = res.getString(R.string.change_order);
        mOrderCancel = res.getString(R.string.order_cancelled);

        mDailyInterestPaid = res.getString(R.string.interest_paid);
        mDailyInterestCharged = res.getString(R.string.interest_charged);
        mDailyFinancing = res.getString(R.string.daily_financing);
        mBalanceInterest = res.getString(R.string.balance_interest);

        // Unlike most labels, these three are fixed English text, not resources.
        mCreate = "Create";

        mMarginCallEnter = res.getString(R.string.margin_call_entered);
        mMarginCallExit = "Margin Call Exit";
        mTransferFunds = "Transfer Funds";
        mFee = res.getString(R.string.service_fee);
        mAtPrice = res.getString(R.string.at_price);

        // Now set the values
        // profit/loss calculations are performed once only
        BigDecimal totalProfitLoss = calculateProfitLoss();

        mHeader = getItemHeader();
        mInstrument = (instrument != null) ? instrument.getDisplayName() : mTransaction.symbol();
        // Rows with no symbol (for example balance interest) drop the instrument line completely
        // instead of leaving a blank gap.
        mInstrumentVisibility = mTransaction.hasSymbol() ? View.VISIBLE : View.GONE;

        // A null total means this transaction type has no profit/loss to show, or it is a market
        // order create whose total is zero.
        if(totalProfitLoss != null) {
            mProfitLoss = StringUtils.bigDecimalToCurrencyString(
                    totalProfitLoss,
                    res.getConfiguration().locale,
                    PRECISION,
                    PRECISION + 2);

            // Zero counts as profit, so only a negative total gets the loss colour.
            mProfitLossColour = (totalProfitLoss.signum() < 0)
                    ? ContextCompat.getColor(context, R.color.global_loss)
                    : ContextCompat.getColor(context, R.color.global_profit);
        } else {
            mProfitLoss = "";
            // -1 is stored in place of a resource colour when there is no profit/loss text.
            mProfitLossColour = -1;
        }

        mDetailsVisibility = detailsVisibility();
        mUnits = String.format(res.getString(R.string.x_units), mTransaction.units());
        // Any side other than BUY, a null side included, gets the short label.
        mSide = (mTransaction.side() == TradingSide.BUY)
                ? res.getString(R.string.long_label)
                : res.getString(R.string.short_label);
        mQuote = String.format(mAtPrice, StringUtils.formatPrice(mTransaction.price()));

        mDate = dateFormat.format(mTransaction.time());
        // INVISIBLE rather than GONE keeps the row's layout space when there is no balance.
        mBalanceVisibility = (mTransaction.balance() == null) ? View.INVISIBLE : View.VISIBLE;
        // Must run after the visibility line above, since getBalance decides from
        // mBalanceVisibility whether to format anything.
        mBalance = getBalance(res.getString(R.string.balance_of_x_x), app.getActiveAccount().accountCurrency());

        mTicketNum = String.valueOf(mTransaction.id());
        mId = mTransaction.id();

        // Runs last, so that a null typeString, symbol or other unset value reaches the adapter as
        // an empty string rather than null.
        checkNullStrings();
    }

    /**
     * Fills the two placeholders of the balance_of_x_x format with the floored balance and the
     * active account's currency, or returns an empty string when no balance exists.
     */
    private String getBalance(String format, String currency) {
        String bal;
        if(mBalanceVisibility == View.VISIBLE) {
            String balanceString = mBalanceFormat.format(mTransaction.balance());
            bal = String.format(format, balanceString, currency);
        } else {
            bal = "";
        }

        return bal;
    }

    private int detailsVisibility() {
        TransactionType type = mTransaction.type();
        // Details show only for a transaction that has both a symbol and a side and is neither
        // daily interest nor a funds transfer.
        return (mTransaction.hasSymbol() && type != TransactionType.DAILY_INTEREST &&
                type != TransactionType.TRANSFER_FUNDS && mTransaction.side() != null) ? View.VISIBLE : View.GONE;
    }

    /**
     * Chooses which amount counts as profit/loss for each type: realized profit/loss plus interest
     * for closes, fills, interest and fees, interest alone for financing, the moved amount for
     * transfers, and null for all other types.
     */
    private BigDecimal calculateProfitLoss() {
        BigDecimal pl = null;

        switch (mTransaction.type()) {
            case TRADE_CLOSE:
            case STOP_LOSS_FILLED:
            case TAKE_PROFIT_FILLED:
            case MARGIN_CLOSEOUT:
            case MIGRATE_TRADE_CLOSE:
            case TRAILING_STOP_FILLED:
            case ORDER_FILLED:
            case DAILY_INTEREST:
            case FEE:
                pl = mTransaction.profitLoss().add(mTransaction.interest());
                break;
            case DAILY_FINANCING:
                pl = mTransaction.interest();
                break;
            case TRANSFER_FUNDS:
                pl = mTransaction.amount();
                break;
            case MARKET_ORDER_CREATE:
                // Market order create only shows a profit/loss when it is non-zero
                pl = mTransaction.profitLoss().add(mTransaction.interest());
                // compareTo, not equals, so a scaled zero such as 0.00 is also treated as zero and
                // hidden.
                if(BigDecimal.ZERO.compareTo(pl) == 0) {
                    pl = null;
                }
                break;
            default:
                break;
        }

        return pl;
    }

    /**
     * Maps each transaction type to its preloaded label; the side picks between buy and sell
     * variants, and a non-BUY side gets the sell label.
     */
    private String getItemHeader() {
        String head;
        TransactionType type = mTransaction.type();
        TradingSide side = mTransaction.side();

        switch (type) {
            case ORDER_CANCEL:
                head = mOrderCancel;
                break;

            case ORDER_FILLED:
                head = side == TradingSide.BUY ? mOrderFilledBuy : mOrderFilledSell;
                break;

            case MIGRATE_TRADE_OPEN:
                head = side == TradingSide.BUY ? mMigrateTradeOpenBuy : mMigrateTradeOpenSell;
                break;

            case MIGRATE_TRADE_CLOSE:
                head = mMigrateTradeClose;
                break;

            case STOP_ORDER_CREATE:
                head = mStopOrderCreate;
                break;

            case FEE:
                head = mFee;
                break;

            case LIMIT_ORDER_CREATE:
                head = mLimitOrderCreate;
                break;

            case ORDER_UPDATE:
                head = mOrderUpdate;
                break;

            case SET_MARGIN_RATE:
                head = mSetMarginRate;
                break;

            case STOP_LOSS_FILLED:
                head = mStopLossFilled;

                break;
            case MARKET_ORDER_CREATE:
                head = side == TradingSide.BUY ? mMarketOrderCreateBuy : mMarketOrderCreateSell;
                break;

            case TAKE_PROFIT_FILLED:
                head = mTakeProfitFilled;

                break;
            case TRAILING_STOP_FILLED:
                head = mTrailingStopFilled;
                break;
            case TRADE_CLOSE:
                head = mTradeClose;
                break;
            case TRADE_UPDATE:
                head = mTradeUpdate;
                break;
            case MARGIN_CLOSEOUT:
                head = mMarginCloseout;
                break;
            case MARKET_IF_TOUCHED_ORDER_CREATE:
                head = side == TradingSide.BUY ? mMarketIfTouchedOrderCreateBuy : mMarketIfTouchedOrderCreateSell;
                break;
            case TRANSFER_FUNDS:
                head = mTransferFunds;
                break;
            case CREATE:
                head = mCreate;
                break;
            case DAILY_INTEREST:
                if (mTransaction.hasSymbol()) {
                    // Interest below zero reads as charged; zero or positive reads as paid.
                    // Without a symbol the interest is on the balance.
                    head = mTransaction.interest().compareTo(BigDecimal.ZERO) == -1 ? mDailyInterestCharged : mDailyInterestPaid;
                } else {
                    head = mBalanceInterest;
                }
                break;
            case DAILY_FINANCING:
                head = mDailyFinancing;

                break;
            case MARGIN_CALL_ENTER:
                head = mMarginCallEnter;
                break;
            case MARGIN_CALL_EXIT:
                head = mMarginCallExit;
                break;

            default:
                // Types with no label of their own fall back to the transaction's own type text.
                head = mTransaction.typeString();
                break;

        }
        return head;
    }

    /**
     * Guarantees every string getter returns non-null, so the adapter can call setText without
     * checks.
     */
    private void checkNullStrings() {
        if (mHeader == null) { mHeader = ""; }
        if (mInstrument == null) { mInstrument = ""; }
        if (mProfitLoss == null) { mProfitLoss = ""; }
        if (mUnits == null) { mUnits = ""; }
        if (mSide == null) { mSide = ""; }
        if (mQuote == null) { mQuote = ""; }
        if (mDate == null) { mDate = ""; }
        if (mBalance == null) { mBalance = ""; }
        if (mTicketNum == null) { mTicketNum = ""; }
    }

    public String getHeader() {
        return mHeader;
    }

    public String getInstrument() {
        return mInstrument;
    }

    public int getInstrumentVisibility() {
        return mInstrumentVisibility;
    }

    public String getProfitLoss() {
        return mProfitLoss;
    }

    public int getDetailsVisibility() {
        return mDetailsVisibility;
    }

    public String getUnits() {
        return mUnits;
    }

    public String getSide() {
        return mSide;
    }

    public String getQuote() {
        return mQuote;
    }

    public String getDate() {
        return mDate;
    }

    public String getBalance() {
        return mBalance;
    }

    public int getBalanceVisibility() {
        return mBalanceVisibility;
    }

    public String getTicketNum() {
        return mTicketNum;
    }

    public int getProfitLossColour() {
        return mProfitLossColour;
    }

    public long getId() {
        return mId;
    }
}
