/*
 * Slides a side panel horizontally by animating a negative left margin and, on narrow screens,
 * shifts the chart grid's cell layout by a matching deck offset. animatePanel drives each frame
 * through applyMargins, applyLeftMargin and updateDeckLayout. The open flag, inherited as
 * panelOpen, is saved in SavedState. On restore with the flag set, restoreOpenState waits for the
 * cell layout's next layout pass before it positions the panel, because widths are zero until
 * then.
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

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class DeckPanelRelativeLayout extends SwipePanelRelativeLayout {
    /**
     * Null only in edit mode, so the methods that look up the chart fragment cannot run in the
     * layout preview.
     */
    public final FragmentManager fragmentManager;
    public final boolean isWideLayout;

    /**
     * Outside edit mode the context must be a FragmentActivity or the cast fails; the panel always
     * starts closed.
     */
    public DeckPanelRelativeLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        panelOpen = false;
        if (!this.isInEditMode()) {
            fragmentManager = ((FragmentActivity) ctx).getSupportFragmentManager();
        } else {
            fragmentManager = null;
        }

        // When this resource flag is true, updateDeckLayout leaves the chart grid untouched and
        // only the panel's margin moves.
        isWideLayout = getResources().getBoolean(R.bool.wideChart);
    }

    @Override
    public void animatePanel(final boolean open) {
        final DeckPanelRelativeLayout thisPanel = this;
        ViewGroup parent = ((ViewGroup) getParent());
        SwipePanelRelativeLayout subPanel = parent.findViewById(R.id.accounts_panel_drawer);
        // Closing while the accounts drawer is shut only toggles that drawer and marks this panel
        // closed, with no animation. Opening, or closing while the drawer is open, animates.
        if (!subPanel.panelOpen && !open) {
            subPanel.togglePanel();
            panelOpen = false;
        } else {
            final ChartGridDragLayerFragment fragment = (ChartGridDragLayerFragment) fragmentManager.findFragmentById(R.id.chartGridDragFragmentContainer);
            // Read once before the animation starts, so every frame offsets from the same starting
            // cell width.
            final int fragmentWidth = fragment.getCellLayout().getWidth();

            final int width = thisPanel.getWidth();
            // A panel that has not been laid out has no width to move by; panelOpen is left
            // unchanged here.
            if (width == 0) {
                return; // NOP: cannot transit an unknown width
            }
            Animation animation = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    // Example with width 300 and fragmentWidth 800: opening at t=0.5 gives offset
                    // 150, leftMargin -150 and deckOffset 650, and it ends at 0 and 500. Closing
                    // at t=1 gives -300 and 1100.
                    int offset = (int) (width * interpolatedTime);

                    int leftMargin = -(open ? width - offset : offset);
                    int deckOffset = open ? fragmentWidth - offset : fragmentWidth + offset;

                    applyMargins(thisPanel, fragment, deckOffset, leftMargin);
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(250);
            thisPanel.startAnimation(animation);
        }
    }

    public static void applyMargins(DeckPanelRelativeLayout layout, ChartGridDragLayerFragment fragment, int offset, int leftMargin) {
        layout.applyLeftMargin(fragment, offset, leftMargin);
    }

    /**
     * Reassigning the params through setLayoutParams makes the new margin take effect; the deck
     * offset is updated after it, so both move on the same frame.
     */
    public final void applyLeftMargin(final ChartGridDragLayerFragment fragment, final int offset, final int leftMargin) {
        // this functions controls the position of the panels

        // update this panel's position
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        this.setLayoutParams(layoutParams);

        updateDeckLayout(fragment, offset);
    }

    /**
     * Positions the panel with left margin -width and deck offset cellWidth + width once the chart
     * cell layout has real sizes.
     */
    public final void restoreOpenState() {
        final ChartGridDragLayerFragment fragment = (ChartGridDragLayerFragment) fragmentManager.findFragmentById(R.id.chartGridDragFragmentContainer);
        final View cellLayout = fragment.getCellLayout();
        ViewTreeObserver vto = cellLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed first so the margins are applied once, not on every later layout pass.
                cellLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int cellLayoutWidth = cellLayout.getWidth();
                int panelOpenWidth = getWidth();
                applyMargins(DeckPanelRelativeLayout.this, fragment, cellLayoutWidth + panelOpenWidth, -panelOpenWidth);
            }
        });
    }

    /**
     * The new MATCH_PARENT params make the fragment's root view lay out again with the new offset.
     */
    public void updateDeckLayout(ChartGridDragLayerFragment fragment, int panelLeftX) {
        if (!isWideLayout) {
            fragment.getCellLayout().setDeckOffset(panelLeftX);
            fragment.rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other state, such as the plain superclass state, is handed straight to the
        // superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        panelOpen = ss.open;
        if (panelOpen) {
            restoreOpenState();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.open = panelOpen;
        return ss;
    }

    /**
     * Carries the open flag alongside the superclass state as a single byte, 1 for open and 0 for
     * closed.
     */
    public static class SavedState extends View.BaseSavedState {
        public boolean open;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Must read in the same order writeToParcel writes: superclass state first, then the
            // flag byte.
            this.open = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (open ? 1 : 0));
        }

        /**
         * The Parcelable framework finds this creator by its name to rebuild the state after
         * process death.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
