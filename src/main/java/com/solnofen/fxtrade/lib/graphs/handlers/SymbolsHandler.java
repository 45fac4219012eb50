package com.solnofen.fxtrade.lib.graphs.handlers;

import com.solnofen.fxtrade.sdk.Instrument;

/**
 *  Intended for instrument lookup services for chart
 */
public interface SymbolsHandler {
	
	/**
	 * The selection is exposed as instruments here, while symbols and display names are exposed as
	 * parallel string arrays.
	 */
	public Instrument[] getSelectedInstruments();
	public String[] getSelectedInstrumentsSymbols();
}
