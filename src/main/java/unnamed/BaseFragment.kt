package unnamed

import androidx.fragment.app.Fragment

/** The app's base for its own screens (ChartFragment, DeveloperMenuFragment): a plain androidx Fragment. */
abstract class BaseFragment : Fragment() {
    /** Added to its activity with its view made: the screen can be worked with. */
    open fun isReady(): Boolean = isAdded && view != null
}
