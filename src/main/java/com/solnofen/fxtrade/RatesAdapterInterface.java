/*
 * Callbacks a rates list uses to reach its host: touch forwarding, instrument selection changes,
 * show-all toggling and chart long-clicks.
 */
package com.solnofen.fxtrade;

import android.view.MotionEvent;

import com.solnofen.fxtrade.sdk.Instrument;

interface RatesAdapterInterface {
	boolean passTouch(MotionEvent motionEvent);
	boolean addToSelectedInstruments(Instrument instrument);
	void removeSelectedInstrument(Instrument selectedInstrument);
	void toggleShowAllInstruments();
	void removeInstrument(String instrument);
	void addAChartLongClick(int position);
}
