/*
 * Computes Williams %R, which places each close within the highest high and lowest low of the last
 * period candles. The line is drawn in a separate window scaled from -100 at the low to 0 at the
 * high. Calculate resumes at prev_calculated and gets the window extremes from Indicators helpers.
 * getMax and getMin fix the scale to that range.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

/**
 * Williams %R indicator.  Compares the close to the high and low of the period.
 * 
 */
public class Williams extends Indicator {
	private static final long serialVersionUID = 1930591087129154939L;

	static final String periodTitle = "Period";
	public static final String name = "Williams %R";
	
	public Williams() {
		super(1);
		settings.addDefaultPeriodSetting(periodTitle);
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].digits = 2;
		window = IndicatorWindow.SEPARATE;
	}
	@Override
	public int Calculate(int rates_total, int prev_calculated, List<Candle> candleArray) {
		int i;
		double prevHigh;
		double prevLow;

		int period = settings.getInt(periodTitle);

		if (prev_calculated == 0) {
			i = 0;
		} else {
			i = prev_calculated;
		}
		// Until period bars exist, the window starts at bar 0 and is shorter than period.
		for ( ; i<rates_total; i++) {
			// highest high of the period
			prevHigh = Indicators.highest(candleArray, (i < period ? 0 : i-period + 1), i + 1);

			// lowest low of the period
			prevLow = Indicators.lowest(candleArray, (i < period ? 0 : i-period + 1), i + 1);

			double todayClose = candleArray.get(i).getMidClose();

			// Equal high and low would divide by zero, so that bar is left unwritten.
			if ((prevHigh - prevLow) != 0) {
				// High 1.20, low 1.10 and close 1.15 give (1.15-1.20)/0.10*100 = -50.
				buffer[0][i] = ((todayClose - prevHigh) / (prevHigh - prevLow)) * 100;	
			}			
		}
		return (rates_total);
	}
	@Override
	public double getMax(int rates_total, int prev_calculated) {
		return 0;
	}
	@Override
	public double getMin(int rates_total, int prev_calculated) {
		return -100;
	}
	
	@Override
	public String validate(Context context, Map<String, Object> data) {
		// Period must lie between 1 and 250.
		return testIntRange(context, data, Williams.periodTitle, 1, 250);
	}
}
