package com.solnofen.fxtrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Holds the workspace's CellLayout (it is the scroll view a cell's GridFragment scrolls) and moves
 * its cells: starts the drag of a long-pressed cell, is the only drop target, and on a drop swaps
 * the dragged cell with the cell under the finger.
 */
public class CellController extends ScrollView implements DragController.DragListener, DragCallbacks, DropTarget,
        DropHandler {
    public DragController dragController;
    public CellLayout cellLayout;
    public WorkspaceFragment workspace;
    public CellLayout.CellInfo dragInfo;

    public CellController(Context context) {
        this(context, null);
    }

    public CellController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(DragController dragController, CellLayout cellLayout, WorkspaceFragment workspace) {
        this.dragController = dragController;
        this.cellLayout = cellLayout;
        this.workspace = workspace;
    }

    /** Starts dragging the cell's view (a picture of it follows the finger; the cell itself hides). */
    public void beginDrag(CellLayout.CellInfo cellInfo) {
        View cell = cellInfo.cell;
        if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(picture));
        int[] location = new int[2];
        cell.getLocationOnScreen(location);
        dragInfo = cellInfo;
        cell.setVisibility(View.INVISIBLE);
        dragController.startDrag(picture, location[0], location[1], this, cellInfo, 0, null, null, 1f);
    }

    /** The cell whose place holds the point (in this view's coordinates), or null. */
    public View findCellAt(int x, int y) {
        ShortcutAndWidgetContainer cells = cellLayout.getShortcutsAndWidgets();
        Rect frame = new Rect();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View child = cells.getChildAt(i);
            child.getHitRect(frame);
            if (frame.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onDragStart(DropHandler target, Object dragInfo, int dragAction) {
    }

    @Override
    public void onDragEnd() {
        if (dragInfo != null && dragInfo.cell != null) {
            dragInfo.cell.setVisibility(View.VISIBLE);
        }
        dragInfo = null;
    }

    @Override
    public boolean canTap(DragOptions options) {
        return false;
    }

    @Override
    public boolean canLongPress(DragOptions options) {
        return !dragController.isDragging();
    }

    @Override
    public void onTap() {
    }

    @Override
    public void onLongPress() {
    }

    @Override
    public void onDragEnter(DragOptions options) {
    }

    @Override
    public void onDragOver(DragOptions options) {
    }

    @Override
    public void onDragExit(DragOptions options) {
    }

    @Override
    public boolean acceptDrop(DragOptions options) {
        return options.dragInfo instanceof CellLayout.CellInfo;
    }

    @Override
    public boolean acceptsDrops() {
        return true;
    }

    /**
     * The dragged cell and the cell under the drop point change places, when each fits the other's
     * place with its own span; the grid's taken cells follow them.
     */
    @Override
    public void onDrop(DragOptions options) {
        CellLayout.CellInfo info = (CellLayout.CellInfo) options.dragInfo;
        View target = findCellAt(options.touchX, options.touchY);
        if (info.cell != null && target != null && target != info.cell) {
            CellLayout.LayoutParams dragged = (CellLayout.LayoutParams) info.cell.getLayoutParams();
            CellLayout.LayoutParams other = (CellLayout.LayoutParams) target.getLayoutParams();
            cellLayout.markCells(dragged, false);
            cellLayout.markCells(other, false);
            if (cellLayout.isFree(other.cellX, other.cellY, dragged.spanX, dragged.spanY)
                    && cellLayout.isFree(dragged.cellX, dragged.cellY, other.spanX, other.spanY)) {
                int cellX = dragged.cellX;
                int cellY = dragged.cellY;
                dragged.cellX = other.cellX;
                dragged.cellY = other.cellY;
                other.cellX = cellX;
                other.cellY = cellY;
                info.cellX = dragged.cellX;
                info.cellY = dragged.cellY;
                info.cell.setLayoutParams(dragged);
                target.setLayoutParams(other);
                cellLayout.requestLayout();
            }
            cellLayout.markCells(dragged, true);
            cellLayout.markCells(other, true);
        }
    }

    @Override
    public void onDropped(View v, DragOptions options, boolean animateBack, boolean success) {
        onDragEnd();
    }

    @Override
    public void getLocation(int[] loc) {
        getLocationInWindow(loc);
    }

    @Override
    public DropTarget getChildTarget(DragOptions options) {
        return null;
    }
}
