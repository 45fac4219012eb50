package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The host of the chart grid, told when a grid fragment is attached to or detached from it.
 */
public interface GridFragmentListener {
    void onGridFragmentAttached(Fragment fragment);

    void onGridFragmentDetached(Fragment fragment);
}
