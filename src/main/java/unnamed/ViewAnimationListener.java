package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener of an animation run on one view; when the animation ends it is cleared from the view,
 * so the view keeps the layout its listener set rather than the animation's last frame.
 */
public abstract class ViewAnimationListener implements Animation.AnimationListener {
    public final View view;

    public ViewAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
