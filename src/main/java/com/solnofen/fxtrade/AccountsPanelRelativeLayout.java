/*
 * A left-side sliding panel that hosts the account list fragments. animatePanel slides it by
 * changing its left margin over 250 ms. Expanding dispatches a Redux action and adds both
 * fragments, and collapsing removes the fragment found under the AccountsPanelFragment tag. After
 * its first layout the panel copies the width of the watchlists panel, and its collapsed flag is
 * saved and restored through SavedState.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solnofen.fxtrade.reactnative.ReduxActionsKt;
import com.solnofen.fxtrade.reactnative.ReduxStore;

import unnamed.AccountsPanelFragment;
import unnamed.SlidingPanelLayout;

/**
 * RelativeLayout for the account panel that slides out from the left.
 * 
 * Provide hide and show animation effects.
 */
public class AccountsPanelRelativeLayout extends SlidingPanelLayout {
    /**
     * Both fragment instances are created once per layout and reused on every expand.
     */
    public ReactFragment accountsFragment = new ReactFragment.Builder("AccountsList").build();
    public AccountsPanelFragment accountsListFragment = new AccountsPanelFragment();

    public AccountsPanelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void animatePanel(boolean isCollapse) {
        // The width is captured once when the animation starts, so every frame computes its offset
        // from the same value.
        final int width = getWidth();

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // With isCollapse true, the margin runs from -width to 0; otherwise it runs from 0
                // to -width. For example, with width 300 and time 0.5 the margin is -150 either
                // way, and at time 1 it is 0 or -300.
                int offset = (int)(width * interpolatedTime);
                final int margin = -(isCollapse ? (width - offset) : offset);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
                params.leftMargin = margin;
                setLayoutParams(params);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(250);
        startAnimation(animation);
    }

    @Override
    public void onPanelCollapsed() {
        // The context must be a FragmentActivity, or this cast throws.
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        // The tag matches the one used in showAccountsFragment, so this finds the list fragment
        // added on expand.
        Fragment fragment = fragmentManager.findFragmentByTag(AccountsPanelFragment.class.getSimpleName());

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment).commit();
    }

    @Override
    public void onPanelExpanded() {
        ReduxActionsKt.accountSwitcherOpened(ReduxStore.Companion);
        showAccountsFragment();
    }

    public void showAccountsFragment() {
        FragmentTransaction fragmentTransaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();

        // If the instance is already attached, it is removed in the same transaction before being
        // added again under the same tag.
        if(accountsListFragment.isAdded()){
            fragmentTransaction.remove(accountsListFragment);
        }

        // Added without a container, so this fragment has no view slot in the panel, while the
        // React fragment replaces whatever occupies fxtActivityDrawerFirstPanel.
        fragmentTransaction.add(accountsListFragment, AccountsPanelFragment.class.getSimpleName());
        fragmentTransaction.replace(R.id.fxtActivityDrawerFirstPanel, accountsFragment, "AccountsList");
        fragmentTransaction.commit();
    }

    // Make sure the panel layout's width is the same as the first panel (watchlists_panel).
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so the sizing runs only once
                // per attach.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup parent = (ViewGroup) getParent();
                View watchlistsPanel = parent.findViewById(R.id.watchlists_panel);
                int width = watchlistsPanel.getWidth();
                MarginLayoutParams lpm = (MarginLayoutParams) getLayoutParams();
                lpm.width = width;
                // A collapsed panel is placed a full width to the left, entirely off screen.
                // Otherwise its margin is 0.
                lpm.leftMargin = collapsed ? -width : 0;
                setLayoutParams(lpm);
            }
        });
    }

    // Saved collapsed state.
    public static class SavedState extends BaseSavedState {
        /**
         * Written as a single byte after the superclass state and read back in the same order.
         */
        public boolean collapsed;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public SavedState(Parcel parcel) {
            super(parcel);
            collapsed = (parcel.readByte() != 0);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeByte((byte) (collapsed ? 1 : 0));
        }

        /**
         * Android needs this static CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        // State that was not written by onSaveInstanceState is handed to the superclass unchanged.
        if(!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
        } else {
            SavedState savedState = (SavedState)parcelable;
            super.onRestoreInstanceState(savedState.getSuperState());
            collapsed = savedState.collapsed;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superSavedState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superSavedState);
        savedState.collapsed = collapsed;
        return savedState;
    }
}
