/*
 * Computes a slow stochastic oscillator on a 0 to 100 scale. Calculate writes fast %K into hidden
 * buffer 0 by placing each close within the highest and lowest prices of the last period candles.
 * It then smooths that with a fixed 3-row SMA into %K in buffer 1, and smooths %K with the
 * configurable SMA into %D in buffer 2.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class SlowStochastic extends Indicator {
	private static final long serialVersionUID = 1497152583556639054L;
	static final String periodTitle = "Period";
	static final String smaPeriodTitle = "SMA Period";
	static final int DEFAULT_SMA_PERIOD = 3;
	/**
	 * The %K smoothing length is fixed and is not a user setting.
	 */
	static final int SLOW_K_SMA_PERIOD = 3;
	static final int MULTIPLE = 100;

	public SlowStochastic() {
		super(3);
		settings.addDefaultPeriodSetting(periodTitle);
		settings.addDefaultPeriodSetting(smaPeriodTitle, 3);

		bufferConfig[0].title = "%K Fast Line";
		bufferConfig[0].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[1].title = "%K Line";
		bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[2].title = "%D Line";
		bufferConfig[2].drawType = BufferConfig.DrawType.LINE;

		this.window = IndicatorWindow.SEPARATE;
	}

	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period = settings.getInt(periodTitle);
		int sma = settings.getInt(smaPeriodTitle);
		double high, low;
		for (int i = startIndex; i < calcSize; ++i) {
			// The window covers rows max(0, i - period + 1) through i. With period 14 and i = 20
			// that is rows 7 to 20; rows before period - 1 use everything from row 0.
			high = Indicators.highest(candles, i < period ? 0 : i -
			        period + 1, i + 1);
			low = Indicators.lowest(candles, i < period ? 0 : i -
			        period + 1, i + 1);

			// A flat window gives 0 instead of dividing by zero. Otherwise, a high of 1.2, a low
			// of 1.0 and a close of 1.15 give 75.
			if (high - low != 0)
				buffer[0][i] = (candles.get(i).getMidClose() - low) /
				        (high - low) * MULTIPLE;
			else
				buffer[0][i] = 0.0;
		}

		// %K is built from fast %K and %D from %K, so this order is required. A failed fill
		// returns startIndex.
		if (!Indicators.fillSma(buffer[0], SLOW_K_SMA_PERIOD, startIndex,
		        calcSize, buffer[1]))
			return startIndex;
		if (!Indicators.fillSma(buffer[1], sma, startIndex, calcSize, buffer[2]))
			return startIndex;

		return calcSize;
	}

	@Override
	public double getMax(int start, int end) {
		// The oscillator is bounded, so the scale is fixed at 0 to MULTIPLE.
		return MULTIPLE;
	}

	@Override
	public double getMin(int start, int end) {
		return 0;
	}

	@Override
	public String validate(Context context, Map<String, Object> params) {
		String message = "";
		message += testIntRange(context, params, periodTitle, 1, 250);
		message += testIntRange(context, params, smaPeriodTitle, 1, 250);
		return message;
	}

}
