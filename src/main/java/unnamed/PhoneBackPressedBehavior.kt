package unnamed

import androidx.fragment.app.Fragment
import com.solnofen.fxtrade.lib.BackPressedBehavior
import com.solnofen.fxtrade.lib.PhoneBackPressedFragmentImpl

/**
 * Phone back handling for a BackPressedFragment: the host activity pops the nested fragment.
 */
class PhoneBackPressedBehavior(fragment: Fragment) : BackPressedBehavior() {
    private val impl = PhoneBackPressedFragmentImpl(fragment)

    override fun handleBackPress(): Boolean = impl.onBackPressedFragment()
}
