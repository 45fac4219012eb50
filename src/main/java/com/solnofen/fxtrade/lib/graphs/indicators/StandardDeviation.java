/*
 * Computes the population standard deviation of mid closes around their simple moving average.
 * Calculate fills the average into hidden buffer 0 through Indicators.fillSma. For each row it
 * then sums the squared gaps between the window's closes and that row's average, and takes the
 * square root of their mean.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class StandardDeviation extends Indicator {
	private static final long serialVersionUID = 7249664939901810591L;
	
	static final String periodTitle = "Period";

	public StandardDeviation() {
		super(2);
		settings.addDefaultPeriodSetting(periodTitle);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[1].digits = 4;
		this.window = IndicatorWindow.SEPARATE;
	}
	
	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period, i, j, iterations;
		double sumOfSquares, deviation;

		period = settings.getInt(periodTitle);

		if (!Indicators.fillSma(candles, period, startIndex, calcSize, buffer[0], AppliedPrice.PRICE_CLOSE)) {
			return startIndex;
		}
		
		for (i = startIndex; i < calcSize; ++i) {
			// Rows before period - 1 use every close from row 0, so the window length is i + 1.
			if (i < period) {
				iterations = i + 1;
			} else {
				iterations = period;
			}
			sumOfSquares = 0.0;
			for (j = i; j > i -
			        iterations; --j) {
				deviation = candles.get(j).getMidClose() - buffer[0][i];
				sumOfSquares += deviation * deviation;
			}
			// Divides by the window length, not by one less. For example, closes 1, 2 and 3 around
			// a mean of 2 give sqrt(2/3), about 0.816.
			buffer[1][i] = Math.sqrt(sumOfSquares / iterations);
		}

		return calcSize;
	}

	@Override
	public String validate(Context context, Map<String, Object> params) {
		String message = "";
		message += testIntRange(context, params, periodTitle, 1, 250);
		return message;
	}

}
