package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A drawable tinted by the view's state: the colour of the first state set that matches (as in a
 * ColorStateList, so a wild card goes last).
 */
public class StateColorDrawable extends DrawableWrapper {

    public StateColorDrawable(Drawable drawable, int[][] states, int[] colors) {
        super(drawable.mutate());
        setTintList(new ColorStateList(states, colors));
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
