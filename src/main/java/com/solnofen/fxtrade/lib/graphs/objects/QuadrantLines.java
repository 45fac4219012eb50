/*
 * Splits the span from low to high into four equal bands and stores the five boundaries, marking
 * them stale whenever any chart point changes.
 */
package com.solnofen.fxtrade.lib.graphs.objects;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;

public class QuadrantLines extends MultiHorizontalLines {

    @Override
    public void notifyChartPointChanged(final ChartPoint point, 
                                        final int index) {
        linesPersisted = false;
    }


    @Override
    public void updateLines(final double high,
                            final double low,
                            final double last) {
        // calculate the width of a line region:
        final double lineRegion = (high - low) / 4.0;
        
        bottomLine = low;
        firstLine = low + lineRegion;
        middleLine = firstLine + lineRegion;
        thirdLine = middleLine + lineRegion;
        topLine = high;

        linesPersisted = true;
    }
}
