/*
 * A workspace fragment that lays charts out in a cell grid and acts as their ChartHost. Edit mode
 * puts drag overlays over every cell of the grid and expands each chart's panel; leaving edit mode
 * removes the overlays and collapses the panels. Charts built by createChartFragment get this
 * fragment as their host and are placed in 1x1 cells, each with a companion ChartCellFragment.
 * closeChart removes every tracked chart and its cell. onCreateView fills the grid unless the
 * tablet_empty_grid resource is true.
 */
package com.solnofen.fxtrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;


import com.solnofen.fxtrade.lib.candlesui.ChartPersistence;

public class ChartGridDragLayerFragment extends WorkspaceFragment implements ChartHost {
	public View rootView;
	public List<ChartFragment> chartFragments = new ArrayList<ChartFragment>();
	
	@Override
	public void enterEditMode() {
		editMode = true;
		// The cells are the children of the grid's first child view. Each cell's tag must be a
		// CellLayout.CellInfo, or the cast throws.
		ViewGroup cellLayout = (ViewGroup)this.cellLayout.getChildAt(0);
		for(int i = 0, length = cellLayout.getChildCount(); i < length; i++) {
			getDragLayer().addCellOverlay((CellLayout.CellInfo) cellLayout.getChildAt(i).getTag(), cellLayout.getChildAt(i), this.cellLayout, cellController);
		}
		for(ChartFragment chart : chartFragments) {
			chart.setPanelExpanded(true);
		}
	}
	
	@Override
	public void exitEditMode() {
		editMode = false;
		getDragLayer().removeCellOverlay(); // remove cell overlay
		for(ChartFragment chart : chartFragments) {
			chart.setPanelExpanded(false);
		}
	}
	
	public void addChart(final int chartType) {
		// The cell is 1x1, and the companion fragment is committed into that cell's id.
		FrameLayout cell = addFragmentCell(1, 1, this.createChartFragment(chartType));
		// The cell's own GridFragment: the chart's requests for the whole grid expand and shrink it.
		ChartCellFragment cellFragment = new ChartCellFragment();
		cellFragment.host = this;
		getActivity().getSupportFragmentManager().beginTransaction()
				.add(cell.getId(), cellFragment, ChartCellFragment.TAG).commit();
	}

	public final ChartFragment createChartFragment(final int chartType) {
		ChartFragment chart = ChartFragment.newInstance(chartType);
		chart.chartHost = this;
		
		return chart;
	}
	
	/** The cell grid, the view a deck swipe scales. */
	public View getGridView() {
		return cellLayout;
	}

	public List<ChartFragment> getChartFragments() {
		return chartFragments;
	}
	
	/**
	 * ORs every chart's override flag without stopping early. It returns false when there are no
	 * charts.
	 */
	public boolean hasAnyChartChange() {
		boolean hasChartStatusChange = false;
		for(ChartFragment chart : chartFragments) {
			hasChartStatusChange |= chart.hasOverrides(); 
		}
		return hasChartStatusChange;
	}

	public void applyChartTransform(float scaleX, float translateX) {
		// Only the first chart is transformed, so this needs at least one entry in chartFragments,
		// or get(0) throws.
		View chartView = chartFragments.get(0).chartComponents;
		chartView.setScaleX(scaleX);
		chartView.setTranslationX(translateX);
	}

	/** The chart's close button: the grid's charts leave it, fragments and cells. */
	@Override
	public void closeChart() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		List<View> cells = new ArrayList<View>();
		for(ChartFragment chart : chartFragments) {
			// Each chart's cell is collected before the fragment is removed, because the view is
			// gone afterwards. commitNow makes the removal finish before the cells are taken out
			// of the grid.
			if (chart.getView() != null) {
				cells.add((View) chart.getView().getParent());
			}
			transaction.remove(chart);
		}
		transaction.commitNow();
		for(View cell : cells) {
			cellLayout.removeCell(cell);
		}
		chartFragments.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		// When the tablet_empty_grid resource is true, the grid is left empty.
		if (getResources().getBoolean(R.bool.tablet_empty_grid)) {
			return rootView;
		}
		
		// A saved state with chartAdded set gets a default cell. Otherwise a new chart is added
		// using the sequence from the persisted chart configuration.
		if(savedInstanceState != null && savedInstanceState.getBoolean("chartAdded")) {
			addDefaultCell();
		} else {
			addChart(new ChartPersistence(MainApplication.instance).getChartConfigInstance(1).getSequence());
		}
		
		return rootView;
	}

}
