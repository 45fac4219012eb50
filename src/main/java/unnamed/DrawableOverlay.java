/*
 * Adapts a view's ViewOverlay to DrawableHost, so drawables added or removed here are drawn above
 * that view's content.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

public class DrawableOverlay implements DrawableHost {

    public final ViewOverlay overlay;

    public DrawableOverlay(View view) {
        overlay = view.getOverlay();
    }

    @Override
    public void add(Drawable dr) {
        overlay.add(dr);
    }

    @Override
    public void remove(Drawable dr) {
        overlay.remove(dr);
    }
}
