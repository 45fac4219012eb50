/*
 * Declares a drawing object built with base arguments 1 and 2 whose point constructor overwrites
 * the first chart point, or appends it if none exists.
 */
package com.solnofen.fxtrade.lib.graphs.objects;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

public class FibonacciFan extends DrawingObject {

    public FibonacciFan() {
        super(1,2);
    }

    public FibonacciFan(final ChartPoint position) {
        this();
        if (chartPoints.size() > 0) {
            chartPoints.set(0, position);
        } else {
            chartPoints.add(position);
        }
    }
}
