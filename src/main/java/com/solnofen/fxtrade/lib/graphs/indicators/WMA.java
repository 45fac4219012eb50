/*
 * Computes a linearly weighted moving average of closing prices, where the newest bar in the
 * window weighs period and the oldest weighs 1. Calculate resumes at prev_calculated and
 * recomputes each new bar over its own window.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

/**
 * Weighted Moving Average indicator.  It has 1 history period and 1 value.
 *
 */
public class WMA extends Indicator {
	private static final long serialVersionUID = -5900810911809245364L;

	static final String periodTitle = "Period";

	public WMA() {
		super(1);
		settings.addDefaultPeriodSetting(periodTitle);
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
	}
	@Override
	public int Calculate(int rates_total, int prev_calculated, List<Candle> candleArray) {
		int i;
		double sum;
		int sumw;

		int period = settings.getInt(periodTitle);

		if (prev_calculated == 0) {
			i = 0;
		} else {
			i = prev_calculated;
		}
		// Update existing bars
		for ( ; i < rates_total; i++) {
			// Before period-1 bars exist, the window starts at bar 0, so early bars average fewer
			// closes.
			int j = (i >= period - 1) ? i - period + 1 : 0;
			sum = 0.0;
			sumw = 0;
			for (int step = 0; j <= i; j++) {
				// Weights rise by one per bar from the oldest close, e.g. period 3 and closes 1,
				// 2, 3 give (1+4+9)/6 ≈ 2.33.
				sumw += (++step);
				sum  += step * candleArray.get(j).getMidClose();
			}
			buffer[0][i] = sum / sumw;
		}
		return (rates_total);
	}
	
	@Override
	public String validate(Context context, Map<String, Object> data) {
		// Accepts periods from 1 to 250.
		return testIntRange(context, data, WMA.periodTitle, 1, 250);
	}
}
