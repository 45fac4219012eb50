package com.solnofen.fxtrade;

import android.view.View;

/**
 * The screen that holds a chart as a cell of its grid (ChartGridDragLayerFragment): closes the chart
 * and starts the drag of its cell from a view of the chart.
 */
public interface ChartHost {
    void closeChart();

    boolean onLongClick(View view);
}
