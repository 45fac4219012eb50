/*
 * Gathers the reticle overlay's colours, text appearances and drawables for one theme value at
 * construction. The overlay can then read them from final fields instead of looking them up again.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.microblink.blinkcard.library.R;

/**
 * Drawables, colours and text styles of the reticle overlay for a theme (0 = default theme).
 */
public class ReticleResources {
    public final int theme;
    public final int reticleStyle;
    public final int instructionsTextAppearance;
    public final int snackbarStyle;
    public final int snackbarTextAppearance;
    public final Drawable instructionsBackground;
    public final Drawable reticleDrawable;
    public final Drawable reticleSuccessDrawable;
    public final Drawable reticleErrorDrawable;
    public final Drawable helpButtonDrawable;
    public final Drawable backButtonDrawable;
    public final Drawable torchOnDrawable;
    public final Drawable torchOffDrawable;
    public final Drawable cardDrawable;

    public ReticleResources(Context context, int theme) {
        this.theme = theme;
        // reticleStyle holds a resolved colour int from mb_reticle_color, not a style resource id.
        reticleStyle = ContextCompat.getColor(context, R.color.mb_reticle_color);
        instructionsTextAppearance = android.R.style.TextAppearance_Medium;
        // 0 is never a valid resource id, so no snackbar style resource is given here.
        snackbarStyle = 0;
        snackbarTextAppearance = android.R.style.TextAppearance_Small;
        // Every drawable field from here on is read from the same mb_reticle_placeholder resource.
        instructionsBackground = drawable(context);
        reticleDrawable = drawable(context);
        reticleSuccessDrawable = drawable(context);
        reticleErrorDrawable = drawable(context);
        helpButtonDrawable = drawable(context);
        backButtonDrawable = drawable(context);
        torchOnDrawable = drawable(context);
        torchOffDrawable = drawable(context);
        cardDrawable = drawable(context);
    }

    /**
     * Loads the placeholder through the given context, so that context's resources and theme
     * decide the result.
     */
    private static Drawable drawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.mb_reticle_placeholder);
    }
}
