package com.solnofen.fxtrade;

/**
 * Lets a view tell its host whether to show the chart drawer handle.
 */
public interface TradingViewInterface {

    /**
     * @return boolean - whether or not to display the chart drawer handle
     */
    public boolean showsChartDrawer();

}
