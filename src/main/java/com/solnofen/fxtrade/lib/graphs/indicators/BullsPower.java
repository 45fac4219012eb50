/*
 * Computes Bulls Power as the mid high minus an EMA of the chosen period. The EMA sits in hidden
 * buffer 1, and the difference is drawn as a histogram in buffer 0 in a separate window.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class BullsPower extends Indicator {

	static final String periodTitle = "Period";
	static final int DEFAULT_PERIOD = 13;
	private static final long serialVersionUID = 855635345645459517L;

	public BullsPower() {
		super(2);

		settings.addDefaultPeriodSetting(periodTitle);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.HISTOGRAM;
		bufferConfig[0].title = "Bulls Power";
		bufferConfig[1].drawType = BufferConfig.DrawType.NONE;

		window = IndicatorWindow.SEPARATE;
	}
	
	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {	
		// The EMA must be filled for this pass's rows before the loop reads them. If the fill
		// fails, the method returns `startIndex` and the loop never runs.
		if (!Indicators.fillEma(candles, settings.getInt(periodTitle), 
				startIndex, calcSize, buffer[1])) {
			return startIndex;
		}
		while (startIndex < calcSize) {
			// A high of 1.1050 over an EMA of 1.1020 gives +0.0030. The value is negative when the
			// high stays under the EMA.
			buffer[0][startIndex] = candles.get(startIndex).getMidHigh()
					- buffer[1][startIndex];
			startIndex++;
		}
		return calcSize;
	}
}
