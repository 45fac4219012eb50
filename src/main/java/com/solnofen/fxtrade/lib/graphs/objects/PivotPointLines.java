/*
 * Computes classic pivot levels from a high, low and last price into the five inherited level
 * fields, and its setters let stored levels be loaded directly instead.
 */
package com.solnofen.fxtrade.lib.graphs.objects;

import com.solnofen.fxtrade.lib.graphs.ChartPoint;

public class PivotPointLines extends MultiHorizontalLines {


    /**
     * Pivot maps to middleLine, resistances 1 and 2 to thirdLine and topLine, and supports 1 and 2
     * to firstLine and bottomLine.
     */
    public void setPivot(final double price) { middleLine = price; }

    public void setPivotPersisted(final boolean persisted) { linesPersisted = persisted; }

    public void setResistance1(final double price) { thirdLine = price; }

    public void setResistance2(final double price) { topLine = price; }

    public void setSupport1(final double price) { firstLine = price; }
    
    public void setSupport2(final double price) { bottomLine = price; }


    @Override
    public void notifyChartPointChanged(final ChartPoint point, 
                                        final int index) {
        // only a change of the first point invalidates the computed lines
        if (index == 0) {
            linesPersisted = false;
        }
    }


    @Override
    public void updateLines(final double high,
                            final double low,
                            final double last) {
        // the pivot point is the average of the high, low and last values.
        final double pivot = (high + low + last) / 3.0;
        // For high 110, low 90 and last 100, the pivot is 100 and the range 20, so the levels from
        // top down are 120, 110, 100, 90 and 80.
        middleLine = pivot;
        final double range = high - low;

        // resistances
        topLine =   pivot + range;
        thirdLine = (pivot * 2) - low;

        // supports
        firstLine =  (pivot * 2) - high;
        bottomLine = pivot - range;

        linesPersisted = true;
    }
}
