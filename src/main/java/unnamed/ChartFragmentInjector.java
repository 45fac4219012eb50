package unnamed;

import com.solnofen.fxtrade.ChartFragment;

/** Hands ChartFragment what the app component provides for it (AppComponent.injectChartFragment). */
public final class ChartFragmentInjector {
    public static void injectAnalyticsTracker(ChartFragment fragment, AnalyticsTracker analyticsTracker) {
        fragment.eventTracker = analyticsTracker;
    }
}
