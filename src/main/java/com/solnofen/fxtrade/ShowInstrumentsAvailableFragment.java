package com.solnofen.fxtrade;

import android.os.Bundle;
import androidx.annotation.Nullable;

import com.solnofen.fxtrade.lib.BackPressedFragment;

public class ShowInstrumentsAvailableFragment extends BackPressedFragment {

    QuotePanelSwipeRelativeLayout mQuotePanelSwipeRelativeLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setActive(boolean isActive) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up on each resume; the activity layout must contain quote_panel_swipe or this
        // throws.
        mQuotePanelSwipeRelativeLayout = (QuotePanelSwipeRelativeLayout) getActivity().findViewById(R.id.quote_panel_swipe);
        mQuotePanelSwipeRelativeLayout.showPanelFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only on removal. If the list is still showing it is closed; otherwise a back press goes
        // to the activity instead.
        if (isRemoving()) {
            // Hide the instruments available
            if (mQuotePanelSwipeRelativeLayout.isShowingSecond()) {
                mQuotePanelSwipeRelativeLayout.removePanelFragment();
            }
            else {
                getActivity().onBackPressed();
            }

        }
    }

}
