package unnamed;

import android.view.View;
import android.widget.ImageView;

/**
 * Animates the card picture of the reticle overlay. DEFAULT hides it; FLIP shows the card
 * turning over.
 */
public enum CardAnimator {
    DEFAULT,
    FLIP;

    public ImageView view;

    public void start(ImageView cardView, ReticleResources resources) {
        view = cardView;
        if (cardView == null) {
            return;
        }
        if (this == FLIP) {
            cardView.setImageDrawable(resources.cardDrawable);
            cardView.setVisibility(View.VISIBLE);
            cardView.setRotationY(0f);
            cardView.animate().rotationY(180f).setDuration(1000).start();
        } else {
            cardView.setVisibility(View.GONE);
        }
    }

    public void cancel() {
        if (view != null) {
            view.animate().cancel();
            view.setRotationY(0f);
        }
    }
}
