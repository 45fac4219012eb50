package unnamed;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Checks made before a late callback touches an activity. Every check answers true when the activity
 * can no longer be used: it is null, finishing or destroyed. (The news lists ask isActive and return
 * early on true, so it is the same check.)
 */
public final class ActivityStateChecker {
    private ActivityStateChecker() {
    }

    public static boolean isReleased(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isFinishing(Activity activity) {
        return isReleased(activity);
    }

    public static boolean isDestroyed(Activity activity) {
        return isReleased(activity);
    }

    public static boolean isActivityGone(Activity activity) {
        return isReleased(activity);
    }

    public static boolean isInactive(Activity activity) {
        return isReleased(activity);
    }

    public static boolean isInvalid(Activity activity) {
        return isReleased(activity);
    }

    public static boolean isUnavailable(Activity activity) {
        return isReleased(activity);
    }

    public static boolean isActive(Activity activity) {
        return isReleased(activity);
    }

    /** Dismisses the dialog fragments that the activity shows (not those placed in its layout, such as a React screen). */
    public static void dismissDialogs(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getShowsDialog()) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }
}
