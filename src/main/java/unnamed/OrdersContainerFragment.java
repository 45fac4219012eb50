package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.OrdersListFragment;
import com.solnofen.fxtrade.R;

/**
 * The portfolio's orders tab: it holds the order list in its own child container, where an
 * order's modify screen (opened in the list's R.id._holder) takes the list's place until back
 * pops it, so the list pauses and subscribes again when it returns.
 */
public class OrdersContainerFragment extends Fragment implements PositionListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id._holder);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On re-creation the child manager restores the list (and any modify screen) itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id._holder, new OrdersListFragment())
                    .commitNow();
        }
    }

    /** The screen shown in the tab: the order list, or the modify screen opened over it. */
    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id._holder);
    }

    /** Passes the page bottom on to the screen shown. */
    @Override
    public void onPositionChanged(int position) {
        Fragment current = getCurrentFragment();
        if (current instanceof PositionListener) {
            ((PositionListener) current).onPositionChanged(position);
        }
    }
}
