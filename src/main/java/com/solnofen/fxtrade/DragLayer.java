package com.solnofen.fxtrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The top layer of the workspace: hands touches to the DragController, and in edit mode lays an
 * overlay over each cell; a long press on an overlay starts dragging that cell.
 */
public class DragLayer extends FrameLayout {
    public DragController dragController;
    public final List<View> cellOverlays = new ArrayList<View>();

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.handleDragTouch(ev);
    }

    /** Covers the cell's view with an overlay whose long press starts dragging the cell. */
    public void addCellOverlay(final CellLayout.CellInfo cellInfo, View cellView, CellLayout cellLayout,
            final CellController cellController) {
        View overlay = new View(getContext());
        LayoutParams lp = new LayoutParams(cellView.getWidth(), cellView.getHeight());
        int[] cellLocation = new int[2];
        int[] ownLocation = new int[2];
        cellView.getLocationInWindow(cellLocation);
        getLocationInWindow(ownLocation);
        lp.leftMargin = cellLocation[0] - ownLocation[0];
        lp.topMargin = cellLocation[1] - ownLocation[1];
        overlay.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cellController.beginDrag(cellInfo);
                return true;
            }
        });
        addView(overlay, lp);
        cellOverlays.add(overlay);
    }

    public void removeCellOverlay() {
        for (View overlay : cellOverlays) {
            removeView(overlay);
        }
        cellOverlays.clear();
    }

    /** A long press that did not become a drag: the pressed cell shows as before. */
    public void onLongPressCancelled() {
        for (View overlay : cellOverlays) {
            overlay.setPressed(false);
        }
    }
}
