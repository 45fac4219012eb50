/*
 * Declares a drawing object built with base arguments 1 and 1 that reports price-signal support.
 */
package com.solnofen.fxtrade.lib.graphs.objects;

import com.solnofen.fxtrade.lib.graphs.DrawingObject;

public class HorizontalRay extends DrawingObject {

    public HorizontalRay() {
        super(1,1);
    }

    @Override
    public boolean supportsPriceSignal() {
        return true;
    }
}
