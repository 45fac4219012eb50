package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Theme of the app (dark or light) and short messages.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static boolean isDarkTheme(Context context) {
        return ThemeChecker.isDark(context);
    }

    /**
     * The name of the activity's theme as its resource entry, with dots as underscores
     * (Theme.Dark.Default gives Theme_Dark_Default).
     */
    public static String getThemeName(Activity activity) {
        int themeRes;
        try {
            themeRes = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            themeRes = activity.getApplicationInfo().theme;
        }
        return activity.getResources().getResourceEntryName(themeRes).replace('.', '_');
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
