package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class WindowColorUtils {
    /**
     * Applies the theme's system bar colors (status and navigation bar), or transparent ones
     * when translucent bars are requested.
     * <p>
     * Also sets status and navigation bar icon colors depending on the bar colors and,
     * for transparent bars, on the overlay colors.
     *
     * @param window        window in which the system bar colors should be applied
     * @param translucent   should window bars be translucent
     * @param overlay       status bar overlay color; null or 0 means the theme background color
     * @param overlayNavBar navigation bar overlay color; null or 0 means the theme background color
     */
    public static void applySystemBars(final Window window, final boolean translucent, final Integer overlay, final Integer overlayNavBar) {
        // replace null or zero values with defaults
        final int overlayStatusBarColor, overlayNavigationBarColor;
        // Zero counts as unset, the same as null. If either overlay is unset, the theme background
        // is resolved once and used only for the unset one.
        final boolean requestedDefaultBars = (overlay == null || overlay == 0) || (overlayNavBar == null || overlayNavBar == 0);
        if (requestedDefaultBars) {
            // obtain default background color
            final int defaultColor = ThemeColors.resolveColor(window.getContext(), android.R.attr.colorBackground, 0xff000000);
            // override status bar overlay when null or zero
            overlayStatusBarColor = overlay != null && overlay != 0
                    ? overlay
                    : defaultColor;
            // override navigation bar overlay when null or zero
            overlayNavigationBarColor = overlayNavBar != null && overlayNavBar != 0
                    ? overlayNavBar
                    : defaultColor;
        }
        else {
            // no nulls
            overlayStatusBarColor = overlay;
            // Unboxing cannot throw here, because this branch runs only when both overlays are
            // non-null and non-zero.
            overlayNavigationBarColor = overlayNavBar;
        }
        // Translucent bars let content draw behind them, so fitting the system windows is turned
        // off in that case.
        SystemBarsCompat.setDecorFitsSystemWindows(window, !translucent);
        // obtain colors for system bars
        final int statusBarColor = getStatusBarColor(window.getContext(), translucent);
        final int navigationBarColor = getNavigationBarColor(window.getContext(), translucent);
        // Apply the colors onto the window
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        // The overlay decides icon lightness only when the bar color is exactly 0. For example, a
        // transparent status bar over a light overlay gets light-bar mode, while an opaque bar is
        // judged by its own color.
        setStatusIconsLight(window, isLightColor(statusBarColor, ThemeColors.isLight(overlayStatusBarColor)));
        setNavigationIconsLight(window, isLightColor(navigationBarColor, ThemeColors.isLight(overlayNavigationBarColor)));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getStatusBarColor(final Context context, final boolean translucent) {
        // A translucent bar becomes Color.TRANSPARENT, which is 0, so isLightColor falls back to
        // the overlay's lightness.
        return !translucent
                ? ThemeColors.resolveColor(context, android.R.attr.statusBarColor, 0xff000000)
                : Color.TRANSPARENT;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getNavigationBarColor(final Context context, final boolean translucent) {
        if (!translucent) {
            return ThemeColors.resolveColor(context, android.R.attr.navigationBarColor, 0xff000000);
        }
        else {
            // Below O_MR1, a translucent navigation bar keeps the theme color at alpha 128 instead
            // of going fully transparent. That nonzero value means its icons are judged by the
            // color itself, not by the overlay.
            return translucent && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1
                    ? ColorAlpha.withAlpha(ThemeColors.resolveColor(context, android.R.attr.navigationBarColor, 0xff000000), 128)
                    : Color.TRANSPARENT;
        }
    }

    /**
     * Color represents a light color if {@link ThemeColors#isLight(int)} holds for it OR
     * color is equal to 0x00000000 and the overlay color is light.
     *
     * @param color                 color to check
     * @param defaultSystemBarLight true if the overlay color is light, false otherwise
     * @return {@code true} if {@link ThemeColors#isLight(int)} returns <code>true</code> or if {@code color == 0} and {@code defaultSystemBarLight == true},
     * otherwise returns {@code false}
     */
    public static boolean isLightColor(final int color, final boolean defaultSystemBarLight) {
        // && binds tighter than ||, so this reads isLight(color) || (color == 0 &&
        // defaultSystemBarLight).
        return ThemeColors.isLight(color) || color == 0 && defaultSystemBarLight;
    }

    public static void setStatusIconsLight(final Window w, final boolean light) {
        final View decorView = w.getDecorView();
        SystemBarsCompat.getInsetsController(w, decorView).setLightStatusBars(light);
    }

    public static void setNavigationIconsLight(final Window w, final boolean light) {
        final View decorView = w.getDecorView();
        SystemBarsCompat.getInsetsController(w, decorView).setLightNavigationBars(light);
    }
}
