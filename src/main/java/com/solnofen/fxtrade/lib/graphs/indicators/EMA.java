/*
 * Plots an exponential moving average of the chosen period in a single line buffer, filled by the
 * shared EMA helper.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class EMA extends Indicator {

	static final String periodTitle = "Period";
	private static final long serialVersionUID = -1026757161795690409L;

	public EMA() {
		super(1);

		settings.addDefaultPeriodSetting(periodTitle);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
	}

	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period = settings.getInt(periodTitle);
		
		// On failure it returns `startIndex` rather than `calcSize`, so none of the rows in this
		// pass count as done.
		if (!Indicators.fillEma(candles, period, startIndex, calcSize, buffer[0])) {
			return startIndex;
		}
		return calcSize;
	}
}
