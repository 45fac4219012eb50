package unnamed;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * After a reticle has faded out, shows the target drawable at full opacity.
 */
public class FadeOutListener extends AnimationEndListener {
    public final ImageView view;
    public final Drawable drawable;

    public FadeOutListener(ImageView view, Drawable drawable) {
        this.view = view;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.animate().setListener(null);
        view.setImageDrawable(drawable);
        view.animate().alpha(1f).setDuration(0).start();
    }
}
