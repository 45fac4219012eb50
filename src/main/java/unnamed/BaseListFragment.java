package unnamed;

import androidx.fragment.app.ListFragment;

/**
 * Base of the newer list screens (the trade, order and position lists): a plain androidx
 * ListFragment.
 */
public abstract class BaseListFragment extends ListFragment {
}
