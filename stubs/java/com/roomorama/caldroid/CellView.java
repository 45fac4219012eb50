// Stand-in for Caldroid's day cell (see CaldroidListener): a TextView that carries custom states.
package com.roomorama.caldroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class CellView extends TextView {
    public static final int STATE_TODAY = android.R.attr.state_active;
    public static final int STATE_SELECTED = android.R.attr.state_selected;
    public static final int STATE_DISABLED = android.R.attr.state_last;
    public static final int STATE_PREV_NEXT_MONTH = android.R.attr.state_first;

    private final ArrayList<Integer> customStates = new ArrayList<>();

    public CellView(Context context) {
        super(context);
    }

    public CellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void resetCustomStates() {
        customStates.clear();
        setAlpha(1f);
    }

    public void addCustomState(int state) {
        customStates.add(state);
        // Days of the neighbouring months are drawn faded.
        if (state == STATE_PREV_NEXT_MONTH) {
            setAlpha(0.4f);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Called from the super constructor, before the list exists.
        int count = customStates == null ? 0 : customStates.size();
        int[] state = super.onCreateDrawableState(extraSpace + count);
        if (count > 0) {
            int[] extra = new int[count];
            for (int i = 0; i < count; i++) {
                extra[i] = customStates.get(i);
            }
            mergeDrawableStates(state, extra);
        }
        return state;
    }
}
