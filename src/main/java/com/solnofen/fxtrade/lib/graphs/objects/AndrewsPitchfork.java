/*
 * Declares a drawing object built with base arguments 1 and 3; its point constructor logs the
 * given position and makes it the first entry of chartPoints.
 */
package com.solnofen.fxtrade.lib.graphs.objects;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;

import unnamed.Logger;

public class AndrewsPitchfork extends DrawingObject {

    public AndrewsPitchfork() {
        super(1,3);
    }

    public AndrewsPitchfork(final ChartPoint position) {
        this();
        Logger.log("created with: %s", position);
        if (chartPoints.size() > 0) {
            chartPoints.set(0, position);
        } else {
            chartPoints.add(position);
        }
    }
}
