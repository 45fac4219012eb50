package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables resolved from theme attributes.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    /** The colour the theme gives the attribute; 0 when the theme does not set it. */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        boolean isColor = value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        if (!isColor && value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    public static int getColor(Context context, int attr) {
        return resolveColor(context, attr);
    }

    public static Drawable getDrawable(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true) || value.resourceId == 0) {
            return null;
        }
        return ContextCompat.getDrawable(context, value.resourceId);
    }

    public static void applyTint(ImageView view, int attr) {
        view.setImageTintList(ColorStateList.valueOf(resolveColor(view.getContext(), attr)));
    }

    /** A view that is no image (a button) is tinted through its background. */
    public static void applyTint(View view, int attr) {
        if (view instanceof ImageView) {
            applyTint((ImageView) view, attr);
        } else {
            view.setBackgroundTintList(ColorStateList.valueOf(resolveColor(view.getContext(), attr)));
        }
    }

    public static int getThemeColor(Context context, int attr) {
        return resolveColor(context, attr);
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        return getDrawable(context, attr);
    }

    /** The float the theme gives the attribute (an alpha); 1 when the theme does not set it. */
    public static float getThemeAlpha(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 1f;
        }
        return value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : 1f;
    }

    public static void tintDrawable(Drawable drawable, Context context, int attr) {
        if (drawable != null) {
            drawable.mutate().setTint(resolveColor(context, attr));
        }
    }

    /** The resource id the theme gives the attribute (an array, a style); 0 when the theme does not set it. */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }
}
