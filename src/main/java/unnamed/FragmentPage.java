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
        this.fragmentClass = fragment.getClass();
        this.containerId = containerId;
        this.arguments = arguments;
    }

    @Override
    public void attach(ImageViewActivity imageViewActivity, Fragment fragment) {
        imageViewActivity.attachPage(fragment, createFragment(), getContainerId());
    }

    @Override
    public void setArguments2(Bundle arguments) {
        this.arguments = arguments;
    }

    public final int getContainerId() {
        return containerId;
    }

    public final BackPressHandler createFragment() {
        BackPressHandler fragment = null;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            Logger.e(e, "Unable to create Fragment instance for class %s", fragmentClass.getCanonicalName());
        }
        if (fragment instanceof Fragment && arguments != null) {
            ((Fragment) fragment).setArguments(arguments);
        }
        return fragment;
    }
}
