/*
 * Callback contract for a chart host: indicators and drawing objects are added, changed,
 * highlighted and removed by integer index, colors are set per index and part index, and queries
 * return either the objects of a given Class or their indices. The interface states no rule about
 * valid indices.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

public interface IndicatorObserver {
    public void addIndicator(Indicator indicator);

    public void updateChartType(Indicator indicator);

    public void setCurrentDrawingObject(int index);

    public void addDrawingObject(DrawingObject drawingObject);

    public void removeDrawingObject(int index);

    public View getButtonContainer();

    public RelativeLayout getDrawingOverlayLayout();

    public int getCurrentChartTypeIndex();

    public void modifyIndicator(String indicatorName, Object modification, int index);

    public void modifyColorForIndicatorAt(int index, int indicatorPartIndex, int newColor);

    public void modifyColorForDrawingObjectAt(int index, int colorIndex, int newColor);

    public void modifyColorForBaseChartAt(int indicatorPartIndex, int newColor);

    /**
     * Declared as a start/finish pair with finishModifyingDrawings; the interface itself enforces
     * no call order.
     */
    public void startModifyingDrawings();

    public void finishModifyingDrawings();

    public void setIndicatorFilter(int filterIndicator);

    public Indicator getBaseChartIndicator();

    public List<Indicator> getIndicatorsOfType(Class<?> clazz);

    public List<Integer> getIndicatorIndicesOfType(Class<?> clazz);

    public List<DrawingObject> getDrawingObjectsOfType(Class<?> clazz);

    public List<Integer> getDrawingObjectIndicesOfType(Class<?> clazz);

    public void setHighlightedIndicator(boolean highlighted, int index);

    public void removeIndicator(int index);
}
