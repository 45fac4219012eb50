/*
 * Hosts a drag-and-drop grid of fragment cells: onCreateView builds one DragController and wires
 * the inflated DragLayer and CellController to it, so every field is null until that method has
 * run. Long presses on a cell, or a call to onLongClickAdd, hand that cell's CellInfo tag to the
 * CellController to start a drag. New fragments are placed into a vacant span of the current
 * CellLayout, with view ids obtained from the host activity. changeCellLayout swaps the grid and
 * repeats the controller setup, and subclasses supply the edit-mode behaviour.
 */
package com.solnofen.fxtrade;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.CellTag;

/**
 * DragLayerFragment houses everything needed for drag and drop
 */
public abstract class DragLayerFragment extends WorkspaceFragment implements
		View.OnLongClickListener {

	public static final int ANIMATION_END_DISAPPEAR = 0;
	public static final int ANIMATION_END_FADE_OUT = 1;
	public static final int ANIMATION_END_REMAIN_VISIBLE = 2;
	static final String IS_CHART_ADDED = "chartAdded";
	
	protected CellController mCellController;
	protected CellLayout mCellLayout;
	private DragLayer mDragLayer;
	private DragController mDragController;
	protected boolean mEditToggle = false;
	protected GridFragment mExpandedGridFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dragLayerLayout = inflater.inflate(R.layout.drag_layer,
				container, false);

		// One controller serves the whole layer; it is given the activity and this fragment.
		mDragController = new DragController(getActivity(), this);

		mCellController = dragLayerLayout
				.findViewById(R.id.cell_controller);

		mCellLayout = dragLayerLayout
				.findViewById(R.id.cell_layout);

		mDragLayer = dragLayerLayout.findViewById(R.id.drag_layer);
		// The DragLayer must be set up with the controller before the CellController setup below
		// uses it.
		mDragLayer.setup(mDragController);

		mCellController.setup(mDragController, mCellLayout, this);
		// The CellController plays several roles on the same controller: drag listener, listener,
		// root view and drop target.
		mDragController.addDragListener(mCellController);
		mDragController.setListener(mCellController);
		mDragController.setRootView(mCellController);
		mDragController.addDropTarget(mCellController);

		return dragLayerLayout;
	}
	
	/**
	 * Replaces the cell controller's only child and repeats setup, so later drags and placements
	 * use the new layout.
	 */
	public void changeCellLayout(CellLayout cellLayout) {

		mCellController.removeAllViews();
		mCellController.addView(cellLayout);

		mCellLayout = cellLayout;
		mCellController.setup(mDragController, mCellLayout, this);
		mCellController.invalidate();
	}

	public void onLongClickAdd(View v) {
		// use the view two levels up unless this is the cell layout itself
		if (!(v instanceof CellLayout)) {
			v = (View) (v.getParent()).getParent();
		}

		// Set the cell layout
		mCellLayout.setTagToLastCell();

		CellLayout.CellInfo longClickCellInfo = (CellLayout.CellInfo) v.getTag();

		mCellController.beginDrag(longClickCellInfo);
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on a child is taken two parents up, where the CellInfo tag is expected; a
		// press on the CellLayout itself is used as is.
		if (!(v instanceof CellLayout)) {
			v = (View) v.getParent().getParent();
		}

		CellLayout.CellInfo itemInfo = (CellLayout.CellInfo) v.getTag();
		if (itemInfo != null) {
			View itemUnderLongClick = itemInfo.cell;

			// A second long press while dragging does nothing but is still consumed.
			boolean allowDrag = !mDragController.isDragging();

			if (allowDrag) {
				if (itemUnderLongClick == null) {
					// nothing to drag in this cell, only give haptic feedback
					mCellController.performHapticFeedback(
							HapticFeedbackConstants.LONG_PRESS,
							HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
					return true;
				} else {
					// Start drag mode.
					mCellController.beginDrag(itemInfo);
				}
			}
		}
		// Returns true on every path, so the long press is always consumed, even when there is no
		// tag.
		return true;
	}
	
	/**
	 * Finds a free spot for an hSpan by vSpan block, for example 2 by 1, and fills vacantCell with
	 * its column and row before building grid-locked params.
	 */
	FrameLayout addFragment(int hSpan, int vSpan, GridFragment myFragment) {

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();

		int[] vacantCell = new int[2];
		mCellLayout.findCellForSpan(vacantCell, hSpan, vSpan);
		CellLayout.LayoutParams params = new CellLayout.LayoutParams(
				vacantCell[0], vacantCell[1], hSpan, vSpan);

		params.lockedToGrid = true;

		FrameLayout fragmentContainer = new FrameLayout(getActivity());
		// The id comes from the activity so the fragment transaction can target this new
		// container.
		int itemID = getNextAvailableID();
		fragmentContainer.setId(itemID);

		CellTag info = new CellTag();
		info.spanX = hSpan;
		info.spanY = vSpan;
		fragmentContainer.setTag(info);
		
		mCellLayout.addFragment(fragmentContainer, myFragment, ft,
				-1, itemID, params, true);

		return fragmentContainer;
	}
	
	/**
	 * This adds the first chart fragment to occur in the DragLayerFragment.
	 */
	void addOneChartContainer() {
		CellLayout.LayoutParams params = new CellLayout.LayoutParams(0, 0, 1,
				1);

		FrameLayout fragmentContainer = new FrameLayout(getActivity());
		// Looks up the fragment registered under id 1 and points its host back at this layer.
		GridFragment gridFragment = (GridFragment) getFragmentManager()
				.findFragmentById(1);
		gridFragment.host = this;
		fragmentContainer.setId(getNextAvailableID());

		CellTag info = new CellTag();
		info.spanX = 1;
		info.spanY = 1;
		fragmentContainer.setTag(info);
		mCellLayout.addCell(fragmentContainer, -1, params);
	}
	
	public int getNextAvailableID() {

		// Throws ClassCastException if the activity does not implement DragLayerFragmentInterface.
		return ((DragLayerFragmentInterface) getActivity())
				.getNextAvailableID();
	}
	
	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	public DragController getDragController() {
		return mDragController;
	}

	public CellLayout getCellLayout() {
		return mCellLayout;
	}
	
	public void updateCellLayout() {
		mCellLayout.invalidate();
	}
	public abstract void enterEditMode();
	
	public abstract void exitEditMode();
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		ShortcutAndWidgetContainer shortcutsAndWidgets = mCellLayout
				.getShortcutsAndWidgets();
		// True only when exactly one child is present; zero or two children both save false.
		outState.putBoolean(IS_CHART_ADDED, shortcutsAndWidgets.getChildCount() == 1);

	}
	
	/**
	 * Chooses by the current flag, which this class only reads.
	 */
	public void toggleEditMode() {
		if (mEditToggle) {
			exitEditMode();
		} else {
			enterEditMode();
		}
	}
	
	public CellController getCellController() {
		return mCellController;
	}
	
	public void setExpandedGridFragment(GridFragment gridFragment) {
		mExpandedGridFragment = gridFragment;
	}

}
