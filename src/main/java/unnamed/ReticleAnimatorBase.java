/*
 * Drives a 0-to-1 ValueAnimator whose update listener stores each value in fraction and
 * invalidates the view. The view's drawing then reads the current progress from fraction.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * One animation pass of a reticle view: a value running 0..1 that redraws the view on each step.
 */
public abstract class ReticleAnimatorBase {
    public final View view;
    public final ValueAnimator animator;
    public float fraction = 0f;

    protected ReticleAnimatorBase(View view, long durationMs) {
        this.view = view;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(a -> {
            fraction = (Float) a.getAnimatedValue();
            view.invalidate();
        });
    }

    public void setAnimationListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void start() {
        animator.start();
    }

    /**
     * Cancelling leaves fraction at its last value. reset puts it back to 0 without touching the
     * animator.
     */
    public void stop() {
        animator.cancel();
    }

    public void reset() {
        fraction = 0f;
    }
}
