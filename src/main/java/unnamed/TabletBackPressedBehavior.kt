package unnamed

import androidx.fragment.app.Fragment
import com.solnofen.fxtrade.lib.BackPressedBehavior
import com.solnofen.fxtrade.lib.TabletBackPressedFragmentImpl

/**
 * Tablet back handling for a BackPressedFragment: the fragment keeps a back entry in its
 * activity while attached and removes itself on back.
 */
class TabletBackPressedBehavior(private val fragment: Fragment) : BackPressedBehavior() {
    private val impl = TabletBackPressedFragmentImpl(fragment)

    override fun handleBackPress(): Boolean = impl.onBackPressedFragment()

    override fun onAttach() = impl.onAttachBackPressedFragment(fragment.context)

    override fun onDetach() = impl.onDetachBackPressedFragment()
}
