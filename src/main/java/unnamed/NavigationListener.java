package unnamed;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;

/**
 * Navigation the screens ask of their host: back, the screen title, and the floating field surface.
 */
public interface NavigationListener {
    void onBackPressed();

    void setScreenTitle(String title);

    void attachFragment(Fragment fragment, TrackedFieldLayout layout, BoundsDelegate delegate);

    void onSurfaceHidden();

    /** Opens a screen inside a tab fragment's container (-1: the tab's own container). */
    void pushFragment(Fragment parent, com.solnofen.fxtrade.lib.BackPressHandler fragment, int containerId);
}
