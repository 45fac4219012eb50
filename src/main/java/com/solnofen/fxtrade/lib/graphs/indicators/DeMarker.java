/*
 * Computes the DeMarker oscillator. Buffers 1 and 2 hold each row's rise in ask high and drop in
 * bid low, floored at zero. Their `period` SMAs go into buffers 3 and 4, and buffer 0 plots the
 * first average as a share of both, between 0 and 1.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class DeMarker extends Indicator {

	public static final String name = "DeMarker";
	static final String periodTitle = "Period";
	private static final long serialVersionUID = -1619603465134300428L;

	public DeMarker() {
		super(5);
		
		settings.addDefaultPeriodSetting(periodTitle);

		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].title = "DeMaker";
		
		bufferConfig[1].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[2].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[3].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[4].drawType = BufferConfig.DrawType.NONE;
		
		window = IndicatorWindow.SEPARATE;
	}

	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period = settings.getInt(periodTitle);
		double dMax;
		double dMin;
		double dSum;
		
		// originalStart keeps the caller's start, because the first loop advances startIndex and the SMAs
		// and output must begin from the original row.
		int originalStart = startIndex;
		// Each row compares with the one before, so row 0 is skipped.
		if (startIndex == 0) {
			startIndex = 1;
		}
		
		while (startIndex < calcSize) {
			dMax = candles.get(startIndex).getAskHigh() - candles.get(startIndex - 1).getAskHigh();
			dMin = candles.get(startIndex - 1).getBidLow() - candles.get(startIndex).getBidLow();

			if (dMax > 0.0) {
				buffer[1][startIndex] = dMax;
			} else {
				buffer[1][startIndex] = 0.0;
			}
			
			if (dMin > 0.0) {
				buffer[2][startIndex] = dMin;
			} else {
				buffer[2][startIndex] = 0.0;
			}

			startIndex++;
		}

		// A failure in either SMA returns `originalStart`, so none of the rows in this pass count
		// as done.
		if (!Indicators.fillSma(buffer[1], period, originalStart, calcSize, buffer[3])) {
			return originalStart;
		}
		if (!Indicators.fillSma(buffer[2], period, originalStart, calcSize, buffer[4])) {
			return originalStart;
		}
		
		for (int row = originalStart; row < calcSize; row++) {
			dMax = buffer[3][row];
			dSum = dMax + buffer[4][row];
			
			// With a DeMax average of 0.003 and a DeMin average of 0.001, the value is 0.003 /
			// 0.004 = 0.75. Rows before `period`, and rows where both averages are zero, plot 0.
			if (row >= period && dSum != 0.0) {
				buffer[0][row] = dMax / dSum;
			} else {
				buffer[0][row] = 0.0;
			}
		}
		return calcSize;
	}

}
