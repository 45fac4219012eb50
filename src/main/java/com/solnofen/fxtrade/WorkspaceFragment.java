/*
 * Host fragment for a grid of cells that can be rearranged by dragging. onCreateView creates the
 * DragController and registers the cell controller with it as drag listener, tap and long-press
 * callbacks, root view and drop target. onLongClick starts a drag on the pressed cell. Other
 * fragments go into new FrameLayout cells through addFragmentCell or addDefaultCell. editMode
 * selects between the subclass's enter and exit hooks.
 */
package com.solnofen.fxtrade;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import unnamed.CellTag;
import unnamed.ViewIdProvider;

public abstract class WorkspaceFragment extends Fragment implements View.OnLongClickListener {
    public boolean editMode = false;
    public GridFragment gridFragment;
    public DragLayer dragLayer;
    public CellLayout cellLayout;
    public DragController dragController;
    public CellController cellController;

    public abstract void enterEditMode();
    public abstract void exitEditMode();

    public void setGridFragment(GridFragment gridFragment) {
        this.gridFragment = gridFragment;
    }

    public void updateEditMode() {
        // Call after changing editMode to run the matching subclass hook.
        if(editMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    public CellLayout getCellLayout() {
        return cellLayout;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558532, container, false);
        // The controller is created before dragLayer.setup and cellController.setup, which both
        // receive it.
        dragController = new DragController(getActivity(), this);

        cellController = view.findViewById(R.id.cell_controller);

        cellLayout = view.findViewById(R.id.cell_layout);
        dragLayer = view.findViewById(R.id.drag_layer);
        dragLayer.setup(dragController);

        cellController.setup(dragController, cellLayout, this);
        // The cell controller fills every role the drag controller calls on: drag listener, tap
        // and long-press callbacks, unhandled-move root, and the drop target added here.
        dragController.addDragListener(cellController);
        dragController.setListener(cellController);
        dragController.setRootView(cellController);
        dragController.addDropTarget(cellController);

        return view;
    }

    public void invalidateCells() {
        // DragController calls this after every drag move.
        cellLayout.invalidate();
    }

    public int nextViewId() {
        // The hosting activity must implement ViewIdProvider, which supplies the ids for cell
        // containers.
        ViewIdProvider imageViewActivity = (ViewIdProvider) getActivity();
        return imageViewActivity.nextViewId();
    }

    public void addDefaultCell() {
        CellLayout.LayoutParams items =
                new CellLayout.LayoutParams(0, 0, 1, 1);

        FrameLayout container = new FrameLayout(getActivity());
        // The fragment with id 1 is taken as the grid fragment and is given this fragment as its
        // host.
        GridFragment stockChartFragment =
                (GridFragment) getFragmentManager().findFragmentById(1);

        stockChartFragment.host = this;
        container.setId(
                nextViewId()
        );

        CellTag tag = new CellTag();
        tag.spanX = 1;
        tag.spanY = 1;
        container.setTag(tag);

        // Adds a 1x1 container, passing -1 as the index.
        cellLayout.addCell(container, -1, items);
    }

    public FrameLayout addFragmentCell(int cellX, int cellY, Fragment newFragment) {
        FragmentTransaction transaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        CellLayout cellLayout = getCellLayout();

        int cellSpan[] = new int[2];
        // findCellForSpan writes the span into cellSpan, which supplies the first two layout-param
        // values.
        cellLayout.findCellForSpan(cellSpan, cellX, cellY);

        CellLayout.LayoutParams items =
                new CellLayout.LayoutParams(cellSpan[0], cellSpan[1], cellX, cellY);

        items.containsFragment = true;

        FrameLayout container = new FrameLayout(getActivity());
        int viewId = nextViewId();
        container.setId(viewId);

        CellTag tag = new CellTag();
        tag.spanX = cellX;
        tag.spanY = cellY;
        container.setTag(tag);

        // The new id is passed to addFragment together with the transaction and the container.
        cellLayout.addFragment(container, newFragment, transaction, -1, viewId, items, true);

        return container;
    }

    // This handles the initial long press
    @Override
    public boolean onLongClick(View v) {
        // A view other than a CellLayout is replaced by its grandparent, whose tag is read as the
        // CellInfo.
        if(!(v instanceof CellLayout)) {
            v = (View) v.getParent().getParent();
        }

        CellLayout.CellInfo pendingAddInfo = (CellLayout.CellInfo) v.getTag();

        // Without cell info, the press is still consumed.
        if(pendingAddInfo == null) return true;

        final View cell = pendingAddInfo.cell;

        final boolean canDrag = dragController.isDragging();

        // Nothing happens while a drag is running; otherwise an empty cell only gives haptic
        // feedback, and an occupied cell starts a drag.
        if(!canDrag) {
            if(cell == null) {
                cellController.performHapticFeedback(
                        HapticFeedbackConstants.LONG_PRESS,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                );
            } else {
                cellController.beginDrag(pendingAddInfo);
            }
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // chartAdded is true exactly when the cell layout holds one child.
        outState.putBoolean("chartAdded", cellLayout.getShortcutsAndWidgets().getChildCount() == 1);
    }
}
