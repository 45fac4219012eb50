/*
 * Computes a relative strength index from mid closes and draws it in a separate window beside
 * fixed overbought, oversold and middle lines. Calculate either zeroes the running gain and loss
 * averages or reloads them from the row before startIndex. It then hands each close-to-close
 * change to fillBuffers, which updates the averages and writes every buffer for that row. The
 * fields avgGain and avgLoss carry state between these calls, and buffers 5 and 6 keep one copy
 * per row so a later pass can resume.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class RSI extends Indicator {
	private static final long serialVersionUID = -2212655484747370266L;
	private static final String overBoughtTitle = "Overbought Threshold";
	private static final String overSoldTitle = "Oversold Threshold"; 
	private static final String periodTitle = "Period";
	private static final int DEFAULT_OVER_BOUGHT_THRESHOLD = 70;
	private static final int DEFAULT_OVER_SOLD_THRESHOLD = 30;
	private static final int MIDDLE = 50;
	private double avgGain = 0;
	private double avgLoss = 0;
	private double currentGain = 0;
	private double currentLoss = 0;
	private double rs;
	
	public RSI() {
		super(7);
		settings.addInt(overBoughtTitle, DEFAULT_OVER_BOUGHT_THRESHOLD, 50, 100);
		settings.addInt(overSoldTitle, DEFAULT_OVER_SOLD_THRESHOLD, 0, 50);
		settings.addDefaultPeriodSetting(periodTitle);
		this.window = IndicatorWindow.SEPARATE;
		bufferConfig[0].drawType = BufferConfig.DrawType.FILLING;
		bufferConfig[0].title = "Overbought";
		bufferConfig[1].title = "Oversold";
		bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[2].title = "Upper line";
		bufferConfig[3].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[3].title = "Lower line";
		bufferConfig[4].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[4].title = "Middle";
		// buffers 5 and 6 keep the running averages so a later pass can resume
		bufferConfig[5].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[6].drawType = BufferConfig.DrawType.NONE;
	}
	
	/**
	 * The period argument is the smoothing divisor. During warm-up Calculate passes the row number
	 * instead, so the first rows get a plain mean of the changes so far rather than a smoothed
	 * value.
	 */
	private void fillBuffers(double change, int shift, int period) {
		double overBoughtThreshold = settings.getInt(overBoughtTitle);
		double overSoldThreshold = settings.getInt(overSoldTitle);
		buffer[2][shift] = overBoughtThreshold;
		buffer[3][shift] = overSoldThreshold;
		buffer[4][shift] = MIDDLE;
		
		currentGain = Math.max(0, change);
		currentLoss = -1 * Math.min(0, change);
		// Worked warm-up: at row 1 the divisor is 1, so avgGain becomes that row's gain and any
		// restored value is discarded. At row 2, (g1*1 + g2)/2 is the mean of two gains.
		avgGain = (avgGain * (period - 1) + currentGain)/period;
		avgLoss = (avgLoss* (period - 1) + currentLoss)/period;
		// With no average loss, rs is infinite when there are gains, so the RSI reads 100, and is
		// held at 1 otherwise, so the RSI reads 50 instead of dividing by zero.
		if (avgLoss == 0 || avgGain == -avgLoss)
			rs = avgGain > 0 ? Double.POSITIVE_INFINITY : 1;
		else
			rs = avgGain/avgLoss;
		// RSI = 100 - 100/(1+rs), scaled by 100, rounded and scaled back to two decimals. For
		// example, avgGain 0.6 and avgLoss 0.2 give rs 3 and an RSI of 75, and an infinite rs
		// gives 100.
		double rsi = Math.round(100 * (100 - 100/(1 + rs)))/100.0;
		// Buffers 0 and 1 differ only outside the thresholds, where one is pinned to the crossed
		// threshold and the other holds the RSI. Inside the band both carry the RSI.
		if (rsi > overBoughtThreshold) {
			buffer[0][shift] = overBoughtThreshold;
			buffer[1][shift] = rsi;
		} else if (rsi < overSoldThreshold) {
			buffer[1][shift] = rsi;
			buffer[0][shift] = overSoldThreshold;
		} else {
			buffer[0][shift] = rsi;
			buffer[1][shift] = rsi;
		}
		buffer[5][shift] = avgGain;
		buffer[6][shift] = avgLoss;
	}
	
	private void reset() {
		avgGain = 0;
		avgLoss = 0;
	}
	
	private void restore(int shift) {
		avgGain = buffer[5][shift];
		avgLoss = buffer[6][shift];
	}
	
	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		currentGain = 0.0;
		currentLoss = 0.0;
		double change;
		int i;
		int period = settings.getInt(periodTitle);
		int overBoughtThreshold = settings.getInt(overBoughtTitle);
		int overSoldThreshold = settings.getInt(overSoldTitle);
		
		// A pass from row 0 starts the averages at zero. A later pass resumes them from the row
		// just before startIndex.
		if (startIndex == 0) {
			reset();
		}
		else {
			restore(startIndex - 1);
		}
		
		if (startIndex < period) {
			// Guards against empty buffers before writing row 0's reference lines.
			if (buffer[2].length != 0) {
				buffer[2][0] = overBoughtThreshold;
				buffer[3][0] = overSoldThreshold;
				buffer[4][0] = MIDDLE;
			}
			// Row 0 has no previous close, so changes start at row 1. The calcSize bound keeps
			// reads within the loaded candles.
			for (i = 1; i <= period && i < calcSize; ++i) {
				change = candles.get(i).getMidClose() - candles.get(i - 1).getMidClose();
				// The row number is the divisor, so after row period the averages equal simple
				// means of the first period gains and losses.
				fillBuffers(change, i, i);
			}
			if (buffer[0].length > 1) {
				// Row 0 has no change of its own, so it copies row 1's RSI values.
				buffer[0][0] = buffer[0][1];
				buffer[1][0] = buffer[1][1];
			}
			// The main loop then resumes with the full period divisor. If calcSize is at most
			// period + 1, it does nothing.
			startIndex = period + 1;
		}
		
		for (i = startIndex; i< calcSize; ++i) {
			change = candles.get(i).getMidClose() - candles.get(i-1).getMidClose();
			fillBuffers(change, i, period);
		}
		return calcSize;
	}

	@Override
	public String validate(Context context, Map<String, Object> params) {
		String message = "";
		message += testIntRange(context, params, periodTitle, 2, 250);
		message += testDoubleRange(context, params, overBoughtTitle, 50, 100);
		message += testDoubleRange(context, params, overSoldTitle, 0, 50);
		return message;
	}

	@Override
	public double getMax(int start, int end) {
		// The RSI is bounded, so the vertical scale is fixed at 0 to 100 whatever the visible
		// range.
		return 100;
	}

	@Override
	public double getMin(int start, int end) {
		return 0;
	}

}
