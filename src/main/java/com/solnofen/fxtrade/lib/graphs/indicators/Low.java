/*
 * Plots the ask, mid and bid low of each candle as three lines. Each value is copied straight from
 * its own candle with no look-back, so Calculate always returns end. passInContext sets the
 * colours of the three lines.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.graphs.BufferConfig.DrawType;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.ContextColors;

public class Low extends Indicator {
	
	public static final String name = "Min";
	private static final long serialVersionUID = 7258717281623359794L;

	public Low() {
		super(3);
		bufferConfig[0].drawType = DrawType.LINE;
		bufferConfig[0].title = "Ask";
		
		bufferConfig[1].drawType = DrawType.LINE;
		bufferConfig[1].title = "Average";
		
		bufferConfig[2].drawType = DrawType.LINE;
		bufferConfig[2].title = "Bid";
	}

	@Override
	public int Calculate(int end, int start, List<Candle> rates) {
		// Each bar depends only on its own candle, so no warm-up bars are needed and nothing
		// before start is written.
		for(int i = start; i < end; i++) {
			Candle candle = rates.get(i);
			// Buffer order is ask, mid, bid, matching the titles "Ask", "Average" and "Bid" set in
			// the constructor.
			buffer[0][i] = candle.getAskLow();
			buffer[1][i] = candle.getMidLow();
			buffer[2][i] = candle.getBidLow();
		}
		
		return end;
	}
	
	@Override
	public void passInContext(Context context) {
		// Only the bid line gets an overlay colour. The ask and average lines share the
		// solnofen_almost_clear colour.
		bufferConfig[0].colour = ContextColors.getColor(context, R.color.solnofen_almost_clear);
		bufferConfig[1].colour = ContextColors.getColor(context, R.color.solnofen_almost_clear);
		bufferConfig[2].colour = ContextColors.getColor(context, R.color.default_overlay_5);
	}
}
