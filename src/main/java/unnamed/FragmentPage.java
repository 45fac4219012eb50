/*
 * Records a fragment's class, arguments and container ID so the page can later build a fresh
 * instance of that class and have the activity push it into the container.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.lib.BackPressHandler;

public class FragmentPage extends BasePage {

    public final int containerId;

    public Bundle arguments;
    public final Class<? extends BackPressHandler> fragmentClass;

    public FragmentPage(BackPressHandler fragment, Bundle arguments, int containerId) {
        super(fragment);
        // Only the class is kept here; each apply creates a new instance from it instead of
        // reusing the one passed in.
        this.fragmentClass = fragment.getClass();
        this.containerId = containerId;
        this.arguments = arguments;
    }

    @Override
    public void apply(ImageViewActivity imageViewActivity, Fragment fragment) {
        imageViewActivity.pushFragment(fragment, createFragment(), getContainerId());
    }

    @Override
    public void saveState(Bundle arguments) {
        // The saved bundle replaces the arguments outright and is used by the next createFragment.
        this.arguments = arguments;
    }

    public final int getContainerId() {
        return containerId;
    }

    public final BackPressHandler createFragment() {
        BackPressHandler fragment = null;
        try {
            // Requires an accessible no-argument constructor; on failure the error is logged and
            // null is returned with no arguments applied.
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            Logger.e(e, "Unable to create Fragment instance for class %s", fragmentClass.getCanonicalName());
        }
        // Arguments are attached only when the instance really is a Fragment and a bundle exists.
        if (fragment instanceof Fragment && arguments != null) {
            ((Fragment) fragment).setArguments(arguments);
        }
        return fragment;
    }
}
