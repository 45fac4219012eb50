package unnamed;

import android.view.View;

/**
 * Animates the inner reticle: the arcs grow to full size in the first half and the whole
 * reticle turns half a circle over the pass.
 */
public class InnerReticleAnimator extends ReticleAnimatorBase {
    public InnerReticleAnimator(View view) {
        super(view, 1500);
    }

    public float getScale() {
        return Math.min(1f, fraction * 2f);
    }

    public float getRotation() {
        return fraction;
    }
}
