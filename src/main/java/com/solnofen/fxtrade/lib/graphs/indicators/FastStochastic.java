/*
 * Computes the fast stochastic. Buffer 0 holds %K, the close's place in its lookback range scaled
 * to 0–100. Buffer 1 holds %D, an SMA of %K. %K is filled for every row of the pass before the SMA
 * reads it.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class FastStochastic extends Indicator {

	private static final long serialVersionUID = -6703082303516586193L;

	static final String periodTitle = "Period";
	static final String smaPeriodTitle = "SMA Period";
	static final int DEFAULT_SMA_PERIOD = 3;
	static final int MULTIPLE = 100;

	public FastStochastic() {
		super(2);
		
		settings.addDefaultPeriodSetting(periodTitle);
		settings.addDefaultPeriodSetting(smaPeriodTitle, DEFAULT_SMA_PERIOD);
		
		bufferConfig[0].title = "%K Line";
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		
		bufferConfig[1].title = "%D Line";
		bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
			
		window = IndicatorWindow.SEPARATE;
	}
	
	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period = settings.getInt(periodTitle);
		int smaPeriod = settings.getInt(smaPeriodTitle);
		
		double high;
		double low;
		double range;
		
		for (int i = startIndex; i < calcSize; i++) {
			int windowStart = i < period ? 0 : i - period + 1; // first index of the lookback window
			// Passes `i + 1` as the end, so the window takes in row `i`. Early rows look back only
			// to row 0.
			high = Indicators.highest(candles, windowStart, i+1);
			low = Indicators.lowest(candles, windowStart, i+1);
			range = high - low;
			
			// A flat range would divide by zero, so such rows plot 0.
			if (range != 0.0) {
				// With a high of 1.12, a low of 1.08 and a close of 1.11, %K is 0.03 / 0.04 × 100
				// = 75.
				buffer[0][i] = (candles.get(i).getMidClose() - low) / range * MULTIPLE; // from 0-1 => 0-100
			} else {
				buffer[0][i] = 0.0;
			}
		}
		
		if (!Indicators.fillSma(buffer[0], smaPeriod, startIndex, calcSize, buffer[1])) {
			return startIndex;
		}
		return calcSize;
	}
	
	@Override
	public String validate(Context context, Map<String, Object> documentValues) {
		// Joins the results of the two range checks, each allowing 1 to 250.
		return testIntRange(context, documentValues, periodTitle, 1, 250)
			+ testIntRange(context, documentValues, smaPeriodTitle, 1, 250);
	}
	
	@Override
	public double getMax(int start, int end) {
		return MULTIPLE;
	}

	@Override
	public double getMin(int start, int end) {
		return 0.0;
	}
	
}
