package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The headless fragment AccountsPanelRelativeLayout adds, under its class name, while the
 * accounts panel is expanded and removes when it collapses; the account list itself is the
 * panel's React screen.
 */
public class AccountsPanelFragment extends Fragment {
}
