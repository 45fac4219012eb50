package unnamed;

import android.view.View;

import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Instrument;

import java.util.List;

/**
 * What the chart options panel (GraphOptionControl, and ModifyIndicatorSettings for setting
 * changes) asks of the chart: its indicators and drawings by class, the chart type, adding,
 * removing, highlighting and recolouring them. CandlesGraphController implements it.
 */
public interface ChartObserver {
    void onIndicatorRemoved(Indicator indicator);

    void onIndicatorSettingChanged(Indicator indicator, String setting, Object value);

    List<Integer> getDrawingObjectIndices(Class<?> klass);

    void onChartIndicatorChanged(Indicator indicator);

    Instrument getInstrument();

    double getCurrentPrice();

    void onDrawingObjectAdded(DrawingObject object);

    void setCurrentDrawingObject(int index);

    Indicator getChartIndicator();

    void onDrawingObjectRemoved(DrawingObject object);

    void onDismissed();

    void onIndicatorAdded(Indicator indicator);

    int getChartTypeIndex();

    void onDrawingObjectColourChanged(DrawingObject object, int buffer, int color);

    List<Integer> getIndicatorIndices(Class<?> klass);

    void onChartColourChanged(int buffer, int color);

    boolean isModelReady();

    List<Indicator> getIndicatorsOfClass(Class<?> klass);

    void onIndicatorHighlighted(boolean selected, int position);

    List<DrawingObject> getDrawingObjectsOfClass(Class<?> klass);

    void onIndicatorFilterChanged(int filter);

    void onIndicatorColourChanged(Indicator indicator, int idx, int color);

    View getButtonContainer();

    void onSelectionCleared();
}
