package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.solnofen.fxtrade.SwipePanelRelativeLayout;

/**
 * A panel that slides in over the first panel of a SwipePanelRelativeLayout: showing the second
 * panel expands it, going back to the first collapses it. collapsed is kept for the saved state
 * and the first layout.
 */
public abstract class SlidingPanelLayout extends SwipePanelRelativeLayout {
    public boolean collapsed = true;

    public SlidingPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showFirstPanel() {
        super.showFirstPanel();
        collapsed = true;
        onPanelCollapsed();
    }

    @Override
    public void showSecondPanel() {
        super.showSecondPanel();
        collapsed = false;
        onPanelExpanded();
    }

    public abstract void onPanelCollapsed();

    public abstract void onPanelExpanded();
}
