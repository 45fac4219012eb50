/*
 * Computes the Ultimate Oscillator from three nested lookback periods. For each bar Calculate
 * stores buying pressure and true range in hidden buffers 0 and 1. Once enough bars exist, it sums
 * them over the shortest, middle and longest periods, each sum extending the previous one, and
 * combines the three ratios with weights 4, 2 and 1. The settings force period 1 below period 2
 * below period 3, and validate applies the same ordering to user input.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

/**
 * Ultimate Oscillator indicator.  It has 3 history periods whose values are calculated
 * using a complex calculation to generate a single value.
 *
 */
public class UltimateOscillator extends Indicator {
	private static final long serialVersionUID = 7159149307192831531L;

	static final String periodTitle1 = "Period 1";
	static final String periodTitle2 = "Period 2";
	static final String periodTitle3 = "Period 3";
	static final int DEFAULT_PERIOD_1 = 7;
	static final int DEFAULT_PERIOD_2 = 14;
	static final int DEFAULT_PERIOD_3 = 28;

	public UltimateOscillator() {
		super(3);
		settings.addDefaultPeriodSetting(periodTitle1, DEFAULT_PERIOD_1);
		settings.addDefaultPeriodSetting(periodTitle2);
		settings.addDefaultPeriodSetting(periodTitle3, DEFAULT_PERIOD_3);
		settings.forceLessThan(periodTitle1, periodTitle2);
		settings.forceLessThan(periodTitle2, periodTitle3);
		bufferConfig[0].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[1].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[2].digits = 2;
		window = IndicatorWindow.SEPARATE;
	}
	@Override
	public int Calculate(int rates_total, int prev_calculated, List<Candle> candleArray) {
		int i;
		int k;
		double bp, bp2, bp3;
		double tr, tr2, tr3;

		// The first bar needs a previous close, so start at 1
		if (prev_calculated == 0) {
			i = 1;
		} else {
			i = prev_calculated;
		}
		for (; i < rates_total; i++) {
			double low_i   = candleArray.get(i).getMidLow();
			double high_i  = candleArray.get(i).getMidHigh();
			double close_i = candleArray.get(i).getMidClose();
			double previousClose  = candleArray.get(i-1).getMidClose();

			int period1 = settings.getInt(periodTitle1);
			int period2 = settings.getInt(periodTitle2);
			int period3 = settings.getInt(periodTitle3);

			// Buying pressure: close minus the lower of this bar's low and the previous close.
			buffer[0][i] = close_i - Math.min(low_i, previousClose);
			// True range: the widest of high minus low, high minus previous close, and previous
			// close minus low.
			buffer[1][i] = Math.max(high_i-low_i, Math.max(high_i-previousClose, previousClose-low_i));
			// Needs i >= period3 so the deepest read, k - period3 = i + 1 - period3, is at least
			// bar 1, e.g. period3 28 and i 28 read back to bar 1.
			if (i >= period3) {
				bp = 0;
				tr = 0;
				k = i + 1;

				for (int j = 1; j <= period1; j++) {
					bp += buffer[0][k-j];
					tr += buffer[1][k-j];
				}
				bp2 = bp;
				tr2 = tr;
				for (int j = period1 + 1; j <= period2; j++) {
					bp2 += buffer[0][k-j];
					tr2 += buffer[1][k-j];
				}
				bp3 = bp2;
				tr3 = tr2;
				for (int j = period2 + 1; j <= period3; j++) {
					bp3 += buffer[0][k-j];
					tr3 += buffer[1][k-j];
				}
				// When any range sum is zero, the bar keeps whatever its buffer already held.
				if (tr != 0 && tr2 != 0 && tr3 != 0) {
					// Ratios 0.6, 0.5 and 0.4 give 100*(2.4+1.0+0.4)/7 ≈ 54.29.
					buffer[2][i] = 100 * ((4 * (bp / tr)) + (2 * (bp2 / tr2)) + (bp3 / tr3)) / 7;
				}
			} else {
				buffer[2][i] = 0;
			}
		}
		// Bar 0 has no previous close, so it mirrors bar 1.
		buffer[0][0] = buffer[0][1];
		buffer[1][0] = buffer[1][1];
		buffer[2][0] = buffer[2][1];
		return (rates_total);
	}
	
	@Override
	public String validate(Context context, Map<String, Object> data) {
		String message = testIntRange(context, data, UltimateOscillator.periodTitle1, 1, 250);
		if (message.equals("")) {
			// Each later period must start one above the previous one, and each check runs only
			// when the earlier ones returned no message.
			int period = (Integer) data.get(UltimateOscillator.periodTitle1) + 1;
			message = message + testIntRange(context, data, UltimateOscillator.periodTitle2, period, 250);
			if (message.equals("")) {
				period = (Integer) data.get(UltimateOscillator.periodTitle2) + 1;
				message = message + testIntRange(context, data, UltimateOscillator.periodTitle3, period, 250);
			}
		}
		return message;
	}
}
