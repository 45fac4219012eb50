package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

/**
 * TickVolume indicator.
 * Used to show tick volume in a histogram.
 */
public class TickVolume extends Indicator {

	public TickVolume() {
		super(2);
		window = IndicatorWindow.SEPARATE;
		bufferConfig[0].drawType = BufferConfig.DrawType.HISTOGRAM;
		// volume of candles closing lower than they opened
		bufferConfig[0].digits = 0;
		bufferConfig[1].drawType = BufferConfig.DrawType.HISTOGRAM;
		// volume of all other candles
		bufferConfig[1].digits = 0;
	}
	@Override
	public int Calculate(int rates_total, int prev_calculated, List<Candle> candleArray) {
		for (int i = prev_calculated; i < rates_total; i++) {
				// A candle with open equal to close counts as not lower and goes to buffer 1.
				if (candleArray.get(i).getMidOpen() > candleArray.get(i).getMidClose()) { // price close lower than open
					buffer[0][i] = candleArray.get(i).getVolume();
					buffer[1][i] = 0;
				} else {
					buffer[0][i] = 0;
					buffer[1][i] = candleArray.get(i).getVolume();
				}
		}
		return (rates_total);
	}
}
