package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A fragment without a view that is added under its class name while the quote panel is swiped
 * open, and removed when it closes: its presence marks the panel as shown.
 */
public class PanelFragment extends Fragment {
}
