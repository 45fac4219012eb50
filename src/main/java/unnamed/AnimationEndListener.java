package unnamed;

import android.animation.Animator;

/**
 * Animator listener that only handles the end of an animation.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
