package unnamed;

import com.solnofen.fxtrade.TabTarget;

/**
 * A tab screen of the phone screen that keeps its opened pages in a FragmentStack
 * (MainApplication.getFragmentCache(getPageId())) and opens the page a TabTarget names.
 */
public interface TabPage {
    /** The key of this tab's saved page stack. */
    String getPageId();

    /** The action that opens this tab as it is now (PhoneImageViewActivity.createTarget's names), or null. */
    default String getScreenId() {
        return null;
    }

    /** Opens the saved pages again; false when the screen can't (not attached). */
    boolean restore(FragmentStack stack);

    /** The page that opens the target inside this tab, or null when there is none. */
    BasePage createAction(TabTarget target);
}
