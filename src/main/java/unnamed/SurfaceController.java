package unnamed;

import android.app.Activity;
import android.view.View;

import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;
import com.solnofen.fxtrade.ui.FloatingViewBoundsSurface;

/**
 * Shows and hides the floating field surface of an activity for a tracked field.
 */
public class SurfaceController {
    private final Activity activity;
    private final int layoutRes;
    private final int styleRes;
    private FloatingViewBoundsSurface surface;
    private TrackedFieldLayout field;
    private LayoutCallback callback;

    public SurfaceController(Activity activity, int layoutRes, int styleRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.styleRes = styleRes;
    }

    public void attachSurface(FloatingViewBoundsSurface surface) {
        this.surface = surface;
    }

    public void showInBounds(TrackedFieldLayout field, LayoutCallback callback) {
        this.field = field;
        this.callback = callback;
        if (surface != null) {
            surface.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        field = null;
        callback = null;
        if (surface != null) {
            surface.setVisibility(View.GONE);
        }
    }

    public boolean isVisible() {
        return surface != null && surface.getVisibility() == View.VISIBLE;
    }
}
