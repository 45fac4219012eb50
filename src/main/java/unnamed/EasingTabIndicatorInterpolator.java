/*
 * Animates a TabLayout's selection indicator between two tabs by easing its left and right edges
 * at different rates, so the indicator stretches toward the target and then catches up. The base
 * class supplies each tab's indicator rectangle, and the drawable keeps its own top and bottom
 * bounds.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class EasingTabIndicatorInterpolator extends com.google.android.material.tabs.a {
    @Override
    public void d(TabLayout tabLayout, View startTitle, View endTitle, float fraction,
                  Drawable indicator) {
        RectF startIndicator = com.google.android.material.tabs.a.a(tabLayout, startTitle);
        RectF endIndicator = a(tabLayout, endTitle);

        float easeIn, easeOut;

        // Moving right, the leading right edge uses easeOut and runs ahead. Moving left, the
        // curves swap so the left edge leads. At fraction 0.5, easeIn is about 0.29 and easeOut is
        // about 0.71.
        if (startIndicator.left < endIndicator.left) {
            easeIn = easeIn(fraction);
            easeOut = easeOut(fraction);
        }
        else {
            easeOut = easeIn(fraction);
            easeIn = easeOut(fraction);
        }

        indicator.setBounds(
                Interpolation.lerp((int) startIndicator.left, (int) endIndicator.left, easeIn),
                indicator.getBounds().top,
                Interpolation.lerp((int) startIndicator.right, (int) endIndicator.right, easeOut),
                indicator.getBounds().bottom);
    }

    public static float easeIn(float x) {
        return (float) (1 - Math.cos((x * Math.PI) / 2));
    }

    public static float easeOut(float x) {
        return (float) Math.sin((x * Math.PI) / 2);
    }
}
