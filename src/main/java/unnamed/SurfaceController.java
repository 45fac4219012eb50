package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.view.ContextThemeWrapper;

import com.solnofen.fxtrade.NumpadKeyboard;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;
import com.solnofen.fxtrade.ui.FloatingViewBoundsSurface;

/**
 * Shows and hides the floating field surface of an activity for a tracked field: the surface holds
 * the layout it was made with (the app's own number pad, which types into the focused field),
 * placed by the field.
 */
public class SurfaceController {
    private final Activity activity;
    private final int layoutRes;
    private final int styleRes;
    private FloatingViewBoundsSurface surface;
    private TrackedFieldLayout field;
    private LayoutCallback callback;
    /** The inflated layoutRes, made on the first show and kept in the surface. */
    private View host;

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
        if (surface == null) {
            return;
        }
        if (host == null) {
            host = LayoutInflater.from(new ContextThemeWrapper(activity, styleRes)).inflate(layoutRes, surface, false);
            NumpadKeyboard pad = host.findViewById(R.id.number_pad);
            if (pad != null) {
                pad.attachToActivity(activity);
                // The pad's own show/hide animation (a swipe down hides it) runs on these.
                pad.hostActivity = activity;
                pad.backgroundView = host;
            }
        }
        if (host.getParent() == null) {
            surface.addView(host);
        }
        place(field);
        // The pad moves with the field when the screen around it is laid out again (rows filled in later).
        field.clearPositionListener();
        field.setOnPositionListener(() -> place(this.field));
        surface.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the layout under the field, or above it when there is no room below. Beside a chart (its
     * bounds give the chart's right edge) it ends at that edge; otherwise it starts at the field's
     * left.
     */
    private void place(TrackedFieldLayout field) {
        int[] surfaceAt = new int[2];
        surface.getLocationInWindow(surfaceAt);
        host.measure(View.MeasureSpec.makeMeasureSpec(surface.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(surface.getHeight(), View.MeasureSpec.AT_MOST));
        int width = host.getMeasuredWidth();
        int height = host.getMeasuredHeight();
        int left = 0;
        int top = 0;
        if (field != null) {
            int[] fieldAt = new int[2];
            field.getLocationInWindow(fieldAt);
            left = fieldAt[0] - surfaceAt[0];
            top = fieldAt[1] - surfaceAt[1] + field.getHeight();
            if (top + height > surface.getHeight()) {
                top = fieldAt[1] - surfaceAt[1] - height;
            }
        }
        if (surface.getBoundsDelegate() instanceof ScrollOffsetCallback) {
            left = ((ScrollOffsetCallback) surface.getBoundsDelegate()).chartRight - surfaceAt[0] - width;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(0, Math.min(left, surface.getWidth() - width));
        params.topMargin = Math.max(0, top);
        host.setLayoutParams(params);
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
