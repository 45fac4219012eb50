/*
 * Declares a drawing object built with base arguments 1 and 2; the point constructor stores its
 * position as the first chart point, appending when the list is empty.
 */
package com.solnofen.fxtrade.lib.graphs.objects;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

public class FibonacciRetracement extends DrawingObject {

    public FibonacciRetracement() {
        super(1,2);
    }

    public FibonacciRetracement(final ChartPoint position) {
        this();
        if (chartPoints.size() > 0) {
            chartPoints.set(0, position);
        } else {
            chartPoints.add(position);
        }
    }
}
