/*
 * Declares a drawing object built with base arguments 1 and 2 that reports price-signal support;
 * its point constructor places the given point first in chartPoints.
 */
package com.solnofen.fxtrade.lib.graphs.objects;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

public class Vector extends DrawingObject {

    public Vector() {
        super(1,2);
    }

    public Vector(final ChartPoint position) {
        this();
        if (chartPoints.size() > 0) {
            chartPoints.set(0, position);
        } else {
            chartPoints.add(position);
        }
    }
    
    @Override
    public boolean supportsPriceSignal() {
        return true;
    }
}
