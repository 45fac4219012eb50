/*
 * Declares the two operations a position list needs: cancelling a position and looking up an
 * instrument by name.
 */
package com.solnofen.fxtrade;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Position;

interface PositionsInterface {
    public void cancelPosition(Position position);
    public Instrument instrumentLookup(String instrument);
}
