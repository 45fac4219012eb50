package unnamed;

import android.content.Context;

import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.sdk.Granularity;

/**
 * The time frame choice of an SMA price alert: the granularities with their names (paired by
 * index with R.array.priceChartGraviryNames, as the alert list pairs them) and the selected one,
 * daily unless set.
 */
public class SmaConfig {
    private final Granularity[] granularities = Granularity.values();
    private final String[] names;
    private int selectedIndex = Granularity.D.ordinal();

    public SmaConfig(Context context) {
        names = context.getResources().getStringArray(R.array.priceChartGraviryNames);
    }

    public String[] getTimeFrameNames() {
        return names;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void selectIndex(int index) {
        selectedIndex = index;
    }

    public String getLabelAt(int index) {
        return names[index];
    }

    public String getSelectedLabel() {
        return getLabelAt(selectedIndex);
    }

    /** The time frame button shows the selected time frame's name. */
    public String getButtonLabel() {
        return getSelectedLabel();
    }

    public Granularity getGranularity() {
        return granularities[selectedIndex];
    }

    public void setGranularity(Granularity granularity) {
        selectedIndex = granularity.ordinal();
    }
}
