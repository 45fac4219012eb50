package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.lib.BackPressHandler;

/**
 * One entry of a tab's saved page stack (FragmentStack): a screen opened in the tab, or an action
 * on it, that is applied again when the tab's fragment is rebuilt.
 */
public abstract class BasePage {
    /** The screen the entry belongs to; its back-stack tag names the entry. */
    public final BackPressHandler handler;

    protected BasePage(BackPressHandler handler) {
        this.handler = handler;
    }

    public String getTag() {
        return handler == null ? null : handler.getBackStackTag();
    }

    /** Opens the page (or runs the action) again in the given tab fragment. */
    public abstract void apply(ImageViewActivity activity, Fragment fragment);

    /** Keeps the screen's saved state, so that apply rebuilds it as it was. */
    public abstract void saveState(Bundle state);
}
