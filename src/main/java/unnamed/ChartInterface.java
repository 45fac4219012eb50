package unnamed;

import com.solnofen.fxtrade.lib.graphs.DrawingObject;

/**
 * Chart editing events that the host activity reports.
 */
public interface ChartInterface {
    void onDrawingAdded(DrawingObject drawing, String instrumentName);

    void onDrawingShared(DrawingObject drawing, String instrumentName);

    void onEditChartChanged(boolean isEditing);
}
