package unnamed;

import com.solnofen.fxtrade.sdk.Instrument;

/**
 * What PositionRowAdapter asks of the position list it serves: the instrument of a row, whether
 * rows watch their prices live (the list has an active state) or ask once, bringing a selected row
 * into view, and closing a position (with the confirmation the list decides on).
 */
public interface PositionsCallbacks {
    Instrument findInstrument(String instrument);

    boolean supportsActiveState();

    void scrollToPosition(int position);

    void confirmClosePosition(Position position, Instrument instrument);
}
