/*
 * Fills buffer 0 with an average true range over a configurable period, drawn as a four-digit line
 * in a separate window, and hands all the work to Indicators.fillAtr.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class ATR extends Indicator {
	private static final long serialVersionUID = -5108383084138343590L;

	static final String periodTitle = "Period";

	public ATR() {
		super(1);
		
		this.settings.addDefaultPeriodSetting(periodTitle);

		this.bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		this.bufferConfig[0].digits = 4;
		
		this.window = IndicatorWindow.SEPARATE;
	}

	@Override
	public int Calculate(int sampleSize, int startIndex, List<Candle> candles) {
		int period = this.settings.getInt(periodTitle);
		
		// When fillAtr succeeds, the whole sample is reported as done. Otherwise the original
		// startIndex comes back.
		if (Indicators.fillAtr(candles, period, startIndex, sampleSize, this.buffer[0])) {
			startIndex = sampleSize;
		}
		
		return startIndex;
	}

	@Override
	public String validate(Context ctx, Map<String, Object> values) {
		// The period is checked against the bounds 1 and 250.
		return testIntRange(ctx, values, periodTitle, 1, 250);
	}

}
