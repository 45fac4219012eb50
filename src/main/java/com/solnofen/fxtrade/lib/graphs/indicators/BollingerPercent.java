/*
 * Computes Bollinger %B, which places each close inside its bands: 0 at the lower band and 1 at
 * the upper. Hidden buffers 1 and 2 hold the close SMA and the standard deviation from the shared
 * helpers, and buffer 0 plots the result in a separate window.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class BollingerPercent extends Indicator {

	static final String periodTitle = "Period";
	static final String stddevTitle = "Standard Deviation";
	static final int DEFAULT_PERIOD = 20;
	static final int DEFAULT_DEVIATIONS = 2;
	private static final long serialVersionUID = -5650323818414198099L;

	public BollingerPercent() {
		super(3);
		
		settings.addInt(periodTitle, DEFAULT_PERIOD, 2, 200);
		settings.addInt(stddevTitle, DEFAULT_DEVIATIONS, 1, 10);

		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].title = "%B";
		bufferConfig[1].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[2].drawType = BufferConfig.DrawType.NONE;

		window = IndicatorWindow.SEPARATE;
	}
	
	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period = settings.getInt(periodTitle);
		int multiple = settings.getInt(stddevTitle);
		// Returns `startIndex` on helper failure, so none of the rows in this pass count as done.
		if (!Indicators.fillSma(candles, period, startIndex, calcSize,
				buffer[1], AppliedPrice.PRICE_CLOSE)) {
			return startIndex;
		}
		if (!Indicators.fillStandardDeviation(candles, period, startIndex,
				calcSize, buffer[2])) {
			return startIndex;
		}

		
		double sma, high, low, band;
		while (startIndex < calcSize) {
			// With zero deviation the bands collapse, and `high - low` would be zero. Such rows
			// plot 0.
			if (buffer[2][startIndex] != 0.0) {
				band = buffer[2][startIndex] * multiple;
				sma = buffer[1][startIndex];
				high = sma + band;
				low = sma - band;
				// With SMA 1.10, deviation 0.01 and multiple 2, the bands are 1.08 and 1.12. A
				// close of 1.11 gives 0.03 / 0.04 = 0.75. A close outside the bands gives a value
				// below 0 or above 1.
				buffer[0][startIndex] = (candles.get(startIndex).getMidClose() - low)
						/ (high - low);
			} else
				buffer[0][startIndex] = 0.0;

			startIndex++;
		}

		return calcSize;
	}
}
