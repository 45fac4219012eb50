package unnamed

import androidx.fragment.app.Fragment

/** The app's base for its own screens (ChartFragment, DeveloperMenuFragment): a plain androidx Fragment. */
abstract class BaseFragment : Fragment()
