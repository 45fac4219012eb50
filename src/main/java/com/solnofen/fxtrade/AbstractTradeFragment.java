package com.solnofen.fxtrade;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;

/**
 * Base of the trade and order entry screens that the submit strategies read their values from.
 */
public abstract class AbstractTradeFragment extends Fragment {

    /** Whether the ticket opens a trade at market or places an order at a price. */
    public enum OrderType {
        TRADE,
        ORDER
    }

    public abstract TradingSide getDirection();

    public abstract int getUnitsForPrice();

    public abstract Price getCurrentQuotePrice();

    public abstract Instrument getInstrument();

    public abstract String getSymbol();

    public abstract String getAccountId();

    public abstract void storeSymbolAsLastUsed();

    public abstract void trackEvent(int eventRes);

    public abstract void trackSubmit(FieldsObject fieldsObject);

    public abstract void finish();

    /** A hint shown with the order entry: status 0 is none, 2 a FIFO violation with its text. */
    public static class OrderEntryHint {
        public int status;
        public String text;
    }
}
