/*
 * Declares an empty subclass of the AndroidX FragmentManager.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

public class FragmentManagerCompat extends FragmentManager {
}
