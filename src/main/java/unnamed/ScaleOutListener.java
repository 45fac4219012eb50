package unnamed;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * After a reticle has scaled out, shows the target drawable and scales it back in.
 */
public class ScaleOutListener extends AnimationEndListener {
    public final ImageView view;
    public final Drawable drawable;

    public ScaleOutListener(ImageView view, Drawable drawable) {
        this.view = view;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.animate().setListener(null);
        view.setImageDrawable(drawable);
        view.setAlpha(1f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }
}
