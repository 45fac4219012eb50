package unnamed;

import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;

import android.view.View;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.TradingSide;

/**
 * Places a trade when a rate panel's price is held down (hold to trade).
 */
public interface HoldToTradeHandler {
    /** The view the hold indicator is anchored to, or null when holding is not offered. */
    View getHoldView();

    boolean canHold();

    void executeHold(Instrument instrument, double units, TradingSide side, Price price);

    /** A row's units field got focus: the screen shows it in its floating field surface. */
    void onShowField(TrackedFieldLayout field, BoundsDelegate boundsDelegate);
}
