package unnamed;

import android.view.View;

/**
 * Animates the progress ring: the track extends to a full circle while the head circles once,
 * and the head shows while the pass runs.
 */
public class ProgressAnimator extends ReticleAnimatorBase {
    public ProgressAnimator(View view) {
        super(view, 1200);
    }

    public float getRotation() {
        return fraction;
    }

    public float getExtension() {
        return fraction;
    }

    public int getHeadOpacity() {
        return isRunning() ? 1 : 0;
    }
}
