package com.solnofen.fxtrade.lib.graphs.handlers;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.lib.ChartApplication;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Trade;

/**
 * Receive SDK instrument lookup and chart controls
 */
public interface ChartRequestsHandler extends SymbolsHandler {

	// utility
	public Instrument instrumentLookup(String symbol);
	/**
	 * Gives access to the shared ChartApplication.
	 */
	public ChartApplication getChartApplication();
	public String[] getSelectedInstrumentsDisplayNames();
	
	// chart management handler
	public void expand(Fragment container);
	/**
	 * Both expand and shrink take the container fragment being resized.
	 */
	public void shrink(Fragment container);
	public void detachClicked();
	
	// chart selection handler
	public void onChartInstrumentChanged(String oldInstrument, String newInstrument);
	
	// chart modification handler
	public void modifyOrder(int price, Order order);
	/**
	 * Prices arrive as int for both orders and trades, not as decimals.
	 */
	public void modifyTrade(int price, Trade trade);
	
	// edit mode
	public void setChartModifying(boolean modifying);
	
	// For DialogFragment rotation while the DialogFragment has a ListView
	public void handleChartDialogRotation(DialogFragment fragment);
}
