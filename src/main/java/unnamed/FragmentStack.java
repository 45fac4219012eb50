package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.lib.BackPressHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved fragment stack of one screen, kept by MainApplication under the screen's key
 * (getFragmentCache): the pages opened in the screen, in order, so that a rebuilt screen opens
 * them again.
 */
public class FragmentStack {
    /** The argument under which a child screen keeps the key of the screen it was opened in. */
    public static final String BASE_FRAGMENT_TAG = "BaseFragmentTag";

    private final List<BasePage> pages = new ArrayList<>();

    public void push(BasePage page) {
        pages.add(page);
    }

    /** Drops the newest page (after its screen was closed); nothing when empty. */
    public void pop() {
        if (!pages.isEmpty()) {
            pages.remove(pages.size() - 1);
        }
    }

    public void clear() {
        pages.clear();
    }

    /**
     * Opens the saved pages again in the screen's fragment. Each page pushes itself back, so the
     * stack is emptied first and rebuilt in the same order.
     */
    public void restore(ImageViewActivity activity, Fragment fragment) {
        List<BasePage> saved = new ArrayList<>(pages);
        pages.clear();
        for (BasePage page : saved) {
            page.apply(activity, fragment);
        }
    }

    /** Keeps the saved state of the page whose screen has this back-stack tag. */
    public void saveState(String tag, Bundle state) {
        for (BasePage page : pages) {
            if (tag != null && tag.equals(page.getTag())) {
                page.saveState(state);
            }
        }
    }

    /** Gives a child screen the key of the screen (parent) it is opened in. */
    public static void attach(Fragment parent, BackPressHandler child) {
        if (parent instanceof BackPressHandler && child instanceof Fragment) {
            Fragment childFragment = (Fragment) child;
            Bundle args = childFragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString(BASE_FRAGMENT_TAG, ((BackPressHandler) parent).getBackStackTag());
            childFragment.setArguments(args);
        }
    }
}
