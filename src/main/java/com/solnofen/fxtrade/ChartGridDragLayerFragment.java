package com.solnofen.fxtrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;


import unnamed.ChartDataSource;

public class ChartGridDragLayerFragment extends WorkspaceFragment {
	public View rootView;
	public List<ChartFragment> chartFragments = new ArrayList<ChartFragment>();
	
	@Override
	public void exitEditMode() {
		editMode = true;
		// Every child of the first child of cellLayout must carry a CellInfo tag.
		ViewGroup cellLayout = (ViewGroup)this.cellLayout.getChildAt(0);
		for(int i = 0, length = cellLayout.getChildCount(); i < length; i++) {
			getDragLayer().addCellOverlay((CellLayout.CellInfo) cellLayout.getChildAt(i).getTag(), cellLayout.getChildAt(i), this.cellLayout, cellController);
		}
		for(ChartFragment chart : chartFragments) {
			chart.showTradingPanel();
		}
	}
	
	@Override
	public void enterEditMode() {
		editMode = false;
		getDragLayer().removeCellOverlay(); // remove cell overlay
		for(ChartFragment chart : chartFragments) {
			chart.hideTradingPanel();
		}
	}
	
	public void addChart(final int chartType) {
		addFragmentCell(1, 1, this.createChartFragment(chartType));
	}

	public final ChartFragment createChartFragment(final int chartType) {
		ChartFragment cf = ChartFragment.newInstance(chartType);
		cf.workspaceFragment = this;
		
		return cf;
	}
	
	/** The cell grid, the view a deck swipe scales. */
	public View getGridView() {
		return cellLayout;
	}

	public List<ChartFragment> getChartFragments() {
		return chartFragments;
	}
	
	public boolean hasAnyChartChange() {
		boolean hasChartStatusChange = false;
		for(ChartFragment chart : chartFragments) {
			// Uses |= rather than ||, so isGraphControllerActive is called on every chart.
			hasChartStatusChange |= chart.isGraphControllerActive(); 
		}
		return hasChartStatusChange;
	}

	public void applyChartTransform(float scaleX, float translateX) {
		// Only the first chart is transformed. This throws when there are no charts.
		View chartView = chartFragments.get(0).chartView;
		chartView.setScaleX(scaleX);
		chartView.setTranslationX(translateX);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		// When this boolean resource is true, no chart cell is added.
		if (getResources().getBoolean(2131034135)) {
			return rootView;
		}
		
		// A saved "chartAdded" flag restores a default cell instead of creating a new chart from
		// the stored chart settings.
		if(savedInstanceState != null && savedInstanceState.getBoolean("chartAdded")) {
			addDefaultCell();
		} else {
			addChart(ChartDataSource.load(MainApplication.instance.getChartSettings(), MainApplication.instance.getCurrentUser(), MainApplication.instance.getAccountIdentifier(), 1).getChartType());
		}
		
		return rootView;
	}

}
