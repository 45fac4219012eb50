package unnamed;

import com.solnofen.fxtrade.TabletImageViewActivity;

/** The component that injects TabletImageViewActivity's fields. */
public interface TabletActivityInjector {
    void injectTabletImageViewActivity(TabletImageViewActivity activity);
}
