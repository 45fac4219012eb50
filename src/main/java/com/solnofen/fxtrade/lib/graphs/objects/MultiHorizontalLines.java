/*
 * Base for drawing objects holding five horizontal price levels, which a subclass computes in
 * updateLines from a high, low and last value. Each level has its own styleConfig entry, titled in
 * the constructor and coloured from ColourDefaults once a Context is passed in.
 */
package com.solnofen.fxtrade.lib.graphs.objects;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.StyleConfig;

import unnamed.ColourDefaults;

public abstract class MultiHorizontalLines extends DrawingObject {

    /**
     * Subclasses set this after updateLines fills the levels and clear it when chart points
     * change, so it tells whether the stored levels are still current.
     */
    public boolean linesPersisted = false;
    
    /**
     * The values for the horizontal lines. These are names according to standard
     * terminology used for pivot point lines.
     */
    public double bottomLine = 0.0;
    public double firstLine = 0.0;
    public double middleLine = 0.0;
    public double thirdLine = 0.0;
    public double topLine = 0.0;

    private static final String bottomLineTitle = "Bottom line";
    private static final String firstLineTitle = "First line";
    private static final String middleLineTitle = "Middle line";
    private static final String thirdLineTitle = "Third line";
    private static final String topLineTitle = "Top line";

    
    public MultiHorizontalLines() {
        super(5,2);

        // styleConfig must hold at least indexes 0 to 4, and their order, bottom to top, matches
        // the level fields.
        styleConfig[0].title = bottomLineTitle;
        styleConfig[1].title = firstLineTitle;
        styleConfig[2].title = middleLineTitle;
        styleConfig[3].title = thirdLineTitle;
        styleConfig[4].title = topLineTitle;
    }

    
    @Override
    public void passInContext(Context context) {
        super.passInContext(context);

        // Colours are assigned by index from styleConfig[0] upward, one per default colour.
        final int colours[] = new ColourDefaults(context).defaultColours;
        for (int i = 0; i<colours.length; i++) {
            styleConfig[i].colour = colours[i];
        }
    }
    

    public abstract void updateLines(final double high,
                                     final double low,
                                     final double last);

}
