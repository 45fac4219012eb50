/*
 * Displays one instrument's live quote: the bid and ask are each split into base, pips and pipette
 * text, with the spread beside them. setPrice looks up the instrument through the application and
 * compares the new price with the one shown last to pick a gain, loss or neutral colour. It then
 * lets PriceUtils format both sides at the caller's digit count, rounding half up. The new price
 * is kept as the baseline for the next call. A row index supplied by the caller is stored and
 * returned unchanged.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.utils.PriceUtils;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.logging.Log;

import java.math.RoundingMode;

public class RateQuoteAbstractPanel extends LinearLayout {
    private static final String TAG = "RateQuoteAbstractPanel";

    private final MainApplication mTradeApplication;

    private final TextView mSell;
    private final TextView mBuy;

    private final RelativeLayout mBidDisplay;
    private final TextView mBidBase;
    private final TextView mBidPips;
    private final TextView mBidPippettes;

    private final RelativeLayout mAskDisplay;
    private final TextView mAskBase;
    private final TextView mAskPips;
    private final TextView mAskPippettes;

    private final TextView mSpread;

    /**
     * The price shown by the last successful setPrice; the next price's change type is judged
     * against it.
     */
    private Price mOldPrice;
    private final int mQuoteGainColor;
    private final int mQuoteLossColor;
    private final int mTextColor;

    /**
     * Row index supplied through setPosition and returned by getPosition.
     */
    private int mPosition;

	public RateQuoteAbstractPanel(Context context) {
        super(context);

        // The context must be an Activity whose application is a MainApplication; any other
        // context fails here with ClassCastException.
        mTradeApplication = (MainApplication) ((Activity) context)
                .getApplication();
        // Inflates the layout as children of this panel, so every findViewById below must follow
        // this call.
        inflate(context, R.layout.abstract_rate_quote_panel_layout, this);
        mSell = findViewById(R.id.rate_quote_item_sell_at);
        mBuy = findViewById(R.id.rate_quote_item_buy_at);

        mBidDisplay = findViewById(R.id.rate_quote_item_bid_container);
        mBidBase = findViewById(R.id.rate_quote_item_bid_base);
        mBidPips = findViewById(R.id.rate_quote_item_bid_pips);
        mBidPippettes = findViewById(R.id.rate_quote_item_bid_pippette);

        mAskDisplay = findViewById(R.id.rate_quote_item_ask_container);
        mAskBase = findViewById(R.id.rate_quote_item_ask_base);
        mAskPips = findViewById(R.id.rate_quote_item_ask_pips);
        mAskPippettes = findViewById(R.id.rate_quote_item_ask_pippette);

        mSpread = findViewById(R.id.spread);

        // Every panel gets the same id, so an id lookup in a hierarchy with several panels returns
        // the first one found.
        setId(R.id.rate_quote_item);
        mQuoteGainColor = context.getResources().getColor(R.color.quote_gain);
        mQuoteLossColor = context.getResources().getColor(R.color.quote_loss);
        mTextColor = context.getResources().getColor(
                R.color.new_trade_order_text_color);
    }

    /**
     * Does nothing to the views when either the application or the price is null; it only logs, so
     * the previous quote stays on screen.
     */
    public void setPrice(Price price, int accountRowNumDigits) {
        if (mTradeApplication != null && price != null) {
            Instrument instrument = mTradeApplication.findInstrument(price
                    .getInstrumentName());

            int quoteColor;
            int precisionColor;
            // Rising prices take the gain colour and falling ones the loss colour. Any other
            // change type falls back to the normal text colour.
            switch (Util.getPriceChangeType(price, mOldPrice)) {
            case UP:
                quoteColor = mQuoteGainColor;
                precisionColor = quoteColor;
                break;
            case DOWN:
                quoteColor = mQuoteLossColor;
                precisionColor = quoteColor;
                break;
            default:
                quoteColor = mTextColor;
                precisionColor = mTextColor;
                break;
            }

            // Stored only after the comparison above; stored earlier, the price would be compared
            // with itself.
            mOldPrice = price;

            mBuy.setTextColor(quoteColor);
            mSell.setTextColor(quoteColor);

            // Both sides are formatted with the instrument's precision and the account's digit
            // count, rounding half up.
            PriceUtils prices = new PriceUtils(price, instrument,
                    accountRowNumDigits,
                    RoundingMode.HALF_UP);

            mBidBase.setTextColor(quoteColor);
            mBidBase.setText(prices.getBaseBid());
            mBidPips.setTextColor(precisionColor);
            mBidPips.setText(prices.getPipsBid());
            mBidPippettes.setTextColor(quoteColor);
            mBidPippettes.setText(prices.getPipetteBid());

            mAskBase.setTextColor(quoteColor);
            mAskBase.setText(prices.getBaseAsk());
            mAskPips.setTextColor(precisionColor);
            mAskPips.setText(prices.getPipsAsk());
            mAskPippettes.setTextColor(quoteColor);
            mAskPippettes.setText(prices.getPipetteAsk());

            mSpread.setText(prices.getSpread());
            
            // Tag the bid and ask views with the instrument symbol.
            mBidDisplay.setTag(price.getInstrumentName());
            mAskDisplay.setTag(price.getInstrumentName());
        }
        else {
            // Names which input was null so the skipped update can be traced in the log.
            final String msg = "setPrice:  mTradeApplication "
                    + (mTradeApplication == null ? "IS null" : "not null")
                    + ", price "
                    + (price == null ? " IS null" : "not null");
            Log.d(TAG, msg);
        }
    }
    
    public void setPosition(int position) {
        mPosition = position;
    }
    
    public int getPosition() {
        return mPosition;
    }
}
