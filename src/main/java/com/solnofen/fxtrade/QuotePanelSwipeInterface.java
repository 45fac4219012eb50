/*
 * Four no-argument callbacks for showing and hiding the available-instruments and rates panels.
 */
package com.solnofen.fxtrade;

public interface QuotePanelSwipeInterface {
	void onInstrumentsAvailableShown();
	void onInstrumentsAvailableHidden();
	void onRatesShown();
	void onRatesHidden();
}
