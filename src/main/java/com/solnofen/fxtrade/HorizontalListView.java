/*
 * Lays every adapter view side by side in one horizontal LinearLayout inside the scroll view,
 * rebuilding all of them when the adapter notifies, is replaced, or its count no longer matches
 * the row at measure time. Taps on a child go to the item click listener with its position;
 * scrolling is reported to an OnScrollListener as first visible item, visible count and total, and
 * touches switch the scroll state between touch-scroll and idle.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of adapter views that scrolls sideways (the calendar's week strip), with item clicks,
 * selection by position and scroll callbacks in ListView's terms.
 */
public class HorizontalListView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollStateChanged(HorizontalListView view, int scrollState);

        void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final LinearLayout row;
    private ListAdapter adapter;
    private OnScrollListener scrollListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Any notify from the adapter rebuilds the whole row; there is no partial update.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter listAdapter) {
        // The old adapter is unregistered first so its later notifies no longer rebuild this row.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = listAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Scrolls so that the item at position is the first one shown. */
    public void setSelection(final int position) {
        // Posted so it runs after the pending layout, when the children have their left edges; a
        // position outside the row is ignored.
        post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < row.getChildCount()) {
                    scrollTo(row.getChildAt(position).getLeft(), 0);
                }
            }
        });
    }

    private void populate() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so each rebuild asks the adapter for new views.
            View child = adapter.getView(i, null, row);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // There is no AdapterView here, so the listener gets null as its parent
                        // and must rely on the view, position and id.
                        itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(child);
        }
    }

    /** As an adapter view, it reads its adapter again when the count has changed (the calendar updates it without a notify). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Catches count changes made without a notify, before the scroll view measures the row.
        if (adapter != null && adapter.getCount() != row.getChildCount()) {
            populate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The first child whose right edge lies past the scroll offset: with children 100 px wide and
     * scrollX 150, child 0 ends at 100 and child 1 at 200, so 1 is returned. An empty row gives 0.
     */
    private int firstVisibleItem() {
        int x = getScrollX();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getRight() > x) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Counts children from first while their left edge is before the view's right edge: scrollX
     * 150 and width 250 give 400, and children 1, 2 and 3 start at 100, 200 and 300, so 3.
     */
    private int visibleItemCount(int first) {
        int right = getScrollX() + getWidth();
        int count = 0;
        for (int i = first; i < row.getChildCount() && row.getChildAt(i).getLeft() < right; i++) {
            count++;
        }
        return count;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            int first = firstVisibleItem();
            scrollListener.onScroll(this, first, visibleItemCount(first), row.getChildCount());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Only MOVE, UP and CANCEL change the state, so a scroll that goes on after UP is reported
        // as idle.
        if (action == MotionEvent.ACTION_MOVE) {
            setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        return handled;
    }

    private void setScrollState(int state) {
        // Only real changes reach the listener, so a run of MOVE events reports touch-scroll once.
        if (scrollState != state) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state);
            }
        }
    }
}
