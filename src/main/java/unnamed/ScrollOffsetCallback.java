package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The bounds the chart's units field is tracked with on the floating field surface: the chart it
 * belongs to and the chart's right edge in window coordinates, beside which the number pad goes.
 */
public class ScrollOffsetCallback implements BoundsDelegate {
    public final Fragment chart;
    public final int chartRight;

    public ScrollOffsetCallback(Fragment chart, int chartRight) {
        this.chart = chart;
        this.chartRight = chartRight;
    }
}
