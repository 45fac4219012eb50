package com.solnofen.fxtrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * The workspace's grid of cells (COLUMNS x ROWS). Each child container takes spanX x spanY cells
 * at (cellX, cellY); a cell's container may hold a fragment. Children live in a
 * ShortcutAndWidgetContainer, and the long-pressed cell is described by a CellInfo tag.
 */
public class CellLayout extends ViewGroup {
    public static final int COLUMNS = 2;
    public static final int ROWS = 2;

    public final ShortcutAndWidgetContainer shortcutsAndWidgets;
    public final boolean[][] occupied = new boolean[COLUMNS][ROWS];
    /** The x where the tablet's deck panel begins: the cells share the width left of it (0: the whole width). */
    public int deckOffset = 0;
    public int bottomOffset = 0;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shortcutsAndWidgets = new ShortcutAndWidgetContainer(context, this);
        addView(shortcutsAndWidgets);
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return shortcutsAndWidgets;
    }

    public int getCellWidth() {
        return (deckOffset > 0 ? Math.min(deckOffset, getWidth()) : getWidth()) / COLUMNS;
    }

    public void setDeckOffset(int deckOffset) {
        this.deckOffset = deckOffset;
        requestLayout();
    }

    public int getCellHeight() {
        return (bottomOffset > 0 ? Math.min(bottomOffset, getHeight()) : getHeight()) / ROWS;
    }

    /** The cells share the height above this y (the rates drawer's top); 0: the whole height. */
    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
        requestLayout();
    }

    /** A cell locked to the grid takes its cells' size and place; an unlocked one keeps what it was given. */
    public void setupLayoutParams(LayoutParams lp) {
        if (lp.lockedToGrid) {
            lp.setCellWidth(lp.spanX * getCellWidth());
            lp.setCellHeight(lp.spanY * getCellHeight());
            lp.setOffsetX(lp.cellX * getCellWidth());
            lp.setOffsetY(lp.cellY * getCellHeight());
            lp.shrinkX = lp.getOffsetX();
            lp.shrinkY = lp.getOffsetY();
        }
    }

    /**
     * Finds the first free place for a spanX x spanY item, row by row; writes its column and row to
     * cell. False when none is free (cell is then 0, 0).
     */
    public boolean findCellForSpan(int[] cell, int spanX, int spanY) {
        for (int y = 0; y + spanY <= ROWS; y++) {
            for (int x = 0; x + spanX <= COLUMNS; x++) {
                if (isFree(x, y, spanX, spanY)) {
                    cell[0] = x;
                    cell[1] = y;
                    return true;
                }
            }
        }
        cell[0] = 0;
        cell[1] = 0;
        return false;
    }

    public boolean isFree(int cellX, int cellY, int spanX, int spanY) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (x >= COLUMNS || y >= ROWS || occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    public void markCells(LayoutParams lp, boolean value) {
        for (int x = lp.cellX; x < Math.min(COLUMNS, lp.cellX + lp.spanX); x++) {
            for (int y = lp.cellY; y < Math.min(ROWS, lp.cellY + lp.spanY); y++) {
                occupied[x][y] = value;
            }
        }
    }

    /** Adds a cell container at the index (-1: at the end) and marks its cells taken. */
    public void addCell(View child, int index, LayoutParams lp) {
        child.setLayoutParams(lp);
        child.setTag(new CellInfo(child, lp.cellX, lp.cellY, lp.spanX, lp.spanY));
        shortcutsAndWidgets.addView(child, index);
        markCells(lp, true);
    }

    /** Adds the container as a cell and puts the fragment in it (the container's id is its view id). */
    public void addFragment(FrameLayout container, Fragment fragment, FragmentTransaction transaction, int index,
            int viewId, LayoutParams lp, boolean markCells) {
        container.setLayoutParams(lp);
        container.setTag(new CellInfo(container, lp.cellX, lp.cellY, lp.spanX, lp.spanY));
        shortcutsAndWidgets.addView(container, index);
        if (markCells) {
            markCells(lp, true);
        }
        if (fragment instanceof GridFragment) {
            ((GridFragment) fragment).cellView = container;
        }
        transaction.add(viewId, fragment);
        transaction.commit();
    }

    public void removeCell(View child) {
        markCells((LayoutParams) child.getLayoutParams(), false);
        shortcutsAndWidgets.removeView(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        shortcutsAndWidgets.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        shortcutsAndWidgets.layout(0, 0, r - l, b - t);
    }

    /** Where one child sits in the grid, and its current size and offset while it animates. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        public boolean containsFragment;
        public boolean lockedToGrid = true;
        public float shrinkX;
        public float shrinkY;
        private int offsetX;
        private int offsetY;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        public int getCellWidth() {
            return width;
        }

        public void setCellWidth(int cellWidth) {
            width = cellWidth;
        }

        public int getCellHeight() {
            return height;
        }

        public void setCellHeight(int cellHeight) {
            height = cellHeight;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }
    }

    /** The cell under a long press: its view (null for an empty cell) and place. */
    public static class CellInfo {
        public View cell;
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;

        public CellInfo(View cell, int cellX, int cellY, int spanX, int spanY) {
            this.cell = cell;
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }

    /** The layout's tag becomes its last cell's info, for a long press on the layout itself (DragLayerFragment). */
    public void setTagToLastCell() {
        View last = shortcutsAndWidgets.getChildAt(shortcutsAndWidgets.getChildCount() - 1);
        setTag(last == null ? null : last.getTag());
    }
}
