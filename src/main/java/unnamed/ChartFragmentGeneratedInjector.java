package unnamed;

import com.solnofen.fxtrade.ChartFragment;

/** The component that injects ChartFragment's fields (its activity's component). */
public interface ChartFragmentGeneratedInjector {
    void injectChartFragment(ChartFragment fragment);
}
