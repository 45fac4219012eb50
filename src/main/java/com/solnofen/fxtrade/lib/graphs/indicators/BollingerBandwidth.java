/*
 * Computes Bollinger Bandwidth, the distance between the upper and lower bands as a share of the
 * middle SMA. Hidden buffers 1 and 2 hold the close SMA and the standard deviation for each row,
 * and buffer 0 plots the ratio in its own window.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class BollingerBandwidth extends Indicator {

	private static final long serialVersionUID = -6466684494329358869L;

	static final String periodTitle = "Period";
	static final String stddevTitle = "Standard Deviation";
	static final int DEFAULT_PERIOD = 20;
	static final int DEFAULT_DEVIATIONS = 2;
	
	public BollingerBandwidth() {
		super(3);
		
		settings.addInt(periodTitle, DEFAULT_PERIOD, 2, 200);
		settings.addInt(stddevTitle, DEFAULT_DEVIATIONS, 1, 10);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].title = "Bollinger Bandwidth";
		
		bufferConfig[1].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[2].drawType = BufferConfig.DrawType.NONE;
		
		window = IndicatorWindow.SEPARATE;
	}
	
	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period = settings.getInt(periodTitle);
		// The deviation multiple here is a whole number from 1 to 10, not a double as in
		// BollingerBands.
		int multiple = settings.getInt(stddevTitle);
		// If either helper fails, the method returns `startIndex` instead of `calcSize`, so none
		// of the rows in this pass count as done.
		if (!Indicators.fillSma(candles, period, startIndex, calcSize, buffer[1], 
				AppliedPrice.PRICE_CLOSE)) {
			return startIndex;
		}
		if (!Indicators.fillStandardDeviation(candles, period, startIndex, 
				calcSize, buffer[2])) {
			return startIndex;
		}
		
		double mid, dev;
		while (startIndex < calcSize) {
			mid = buffer[1][startIndex];

			// A zero mean would divide by zero, so those rows plot 0.
			if (mid != 0.0) {
				dev = buffer[2][startIndex] * multiple;
				// The upper band minus the lower band is 2 × dev. With mid 1.20, deviation 0.01
				// and multiple 2, dev is 0.02 and the bandwidth is 0.04 / 1.20 ≈ 0.033.
				buffer[0][startIndex] = (2 * dev) / mid;
			} else
				buffer[0][startIndex] = 0.0;
			
			startIndex++;
		}
		
		return calcSize;
	}
}
