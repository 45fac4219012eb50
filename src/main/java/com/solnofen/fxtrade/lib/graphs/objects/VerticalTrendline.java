/*
 * Declares a drawing object built with base arguments 1 and 1.
 */
package com.solnofen.fxtrade.lib.graphs.objects;

import com.solnofen.fxtrade.lib.graphs.DrawingObject;

public class VerticalTrendline extends DrawingObject {

    public VerticalTrendline() {
        super(1,1);
    }
}
