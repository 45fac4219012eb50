/*
 * Computes Aroon up and down lines. For each bar, the distance back to the highest mid high and to
 * the lowest mid low within the period becomes a 0 to 100 score, where 100 means the extreme is on
 * the current bar.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class Aroon extends Indicator {
	private static final long serialVersionUID = -9017898658438769938L;

	static final String periodTitle = "Period";

	static final int DEFAULT_PERIOD = 25;

	public Aroon() {
		super(2);

		this.settings.addDefaultPeriodSetting(periodTitle, DEFAULT_PERIOD);

		this.bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		this.bufferConfig[0].title = "Aroon Up";

		this.bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		this.bufferConfig[1].title = "Aroon Down";

		this.window = IndicatorWindow.SEPARATE;
	}

	private int findBarsSinceHigh(List<Candle> candles, int i, int period) {
		int k = i;
		double value = candles.get(k).getMidHigh();
		// Scanning backward with a strict comparison keeps the most recent bar on ties. The scan
		// stops at bar 1, so bar 0 is never checked, and at i=0 the result is 0.
		for (int p = k - 1; p > 0 && period >= i - p; p--) {
			double v2 = candles.get(p).getMidHigh();
			if (v2 > value) {
				value = v2;
				k = p;
			}
		}

		return i - k;
	}

	private int findBarsSinceLow(List<Candle> candles, int i, int period) {
		int k = i;
		double value = candles.get(k).getMidLow();
		for (int p = k - 1; p > 0 && period >= i - p; p--) {
			double v2 = candles.get(p).getMidLow();
			if (v2 < value) {
				value = v2;
				k = p;
			}
		}

		return i - k;
	}

	@Override
	public int Calculate(int sampleSize, int startIndex, List<Candle> candles) {
		int period = this.settings.getInt(periodTitle);

		for (int i = startIndex; i < sampleSize; i++) {
			// With period 25 and the high three bars back, (25-3)*100/25 gives 88.
			this.buffer[0][i] = (period - findBarsSinceHigh(candles, i, period))
					* 100
					/ period;
			this.buffer[1][i] = (period - findBarsSinceLow(candles, i, period))
					* 100
					/ period;
		}

		return sampleSize;
	}

	@Override
	public String validate(Context ctx, Map<String, Object> values) {
		return testIntRange(ctx, values, periodTitle, 1, 100);
	}

}
