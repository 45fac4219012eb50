package unnamed;

import com.microblink.blinkcard.library.R;

/**
 * Layouts of the reticle overlay.
 */
public final class ReticleLayouts {
    private ReticleLayouts() {
    }

    public static final int reticleOverlay = R.layout.mb_blinkcard_reticle_overlay;
}
