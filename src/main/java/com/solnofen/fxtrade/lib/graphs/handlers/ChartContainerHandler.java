/*
 * Contract a chart container implements so chart code can read its expanded state, show or hide
 * its first row, expand or shrink it, enter edit mode, handle taps on one or several open trades,
 * keep the trades found within touch range and the selected one, and set the show-panel button's
 * visibility.
 */
package com.solnofen.fxtrade.lib.graphs.handlers;

import androidx.fragment.app.FragmentManager;

import com.solnofen.fxtrade.sdk.AbstractTrade;

import java.util.List;

/**
 * Intended for chart container to receive SDK chart requests 
 */
public interface ChartContainerHandler {

	// status
	public boolean isExpanded();
	
	// UI visibility
	public void showFirstRow();
	public void hideFirstRow();
	public void detachClicked();
	public FragmentManager getParentFragmentManager();

	public void clickEditMode();
	public void longClickEditMode();
	public void expand();
	public void shrink();
	public void chartTapSingleOpenOT();
	public void chartTapMultipleOpenOT();
	
	// tradeInTouchRange
	public List<AbstractTrade> getTradesInTouchRange();
	public void setSelectedTradeInTouchRange(AbstractTrade trade);
	public void setTradesInTouchRange(List<AbstractTrade> tradesInTouchRange);

	//Show panel button
	public void setShowPanelButtonVisibility(int visibility);
}
