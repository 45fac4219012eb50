/*
 * Plots each bar's mid low minus an exponential moving average from Indicators.fillEma as a
 * histogram in a separate window, with the average kept in the hidden buffer 1.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class BearsPower extends Indicator {
	static final String periodTitle = "Period";
	static final int DEFAULT_PERIOD = 13;
	
	public BearsPower(){
		super(2);
		
		this.settings.addDefaultPeriodSetting(periodTitle, DEFAULT_PERIOD);
		
		this.bufferConfig[0].drawType = BufferConfig.DrawType.HISTOGRAM;
		this.bufferConfig[0].title = "Bears Power";
		this.bufferConfig[1].drawType = BufferConfig.DrawType.NONE;
		
		this.window = IndicatorWindow.SEPARATE;
	}

	@Override
	public int Calculate(int sampleSize, int startIndex, List<Candle> candles) {
		int period = this.settings.getInt(periodTitle);
		
		// If the average cannot be filled, startIndex comes back and buffer 0 is not updated.
		if (!Indicators.fillEma(candles, period, startIndex, sampleSize, this.buffer[1]))
			return startIndex;
		
		for( int i = startIndex; i < sampleSize; i++ ){
			// A low below the average gives a negative bar.
			this.buffer[0][i] = candles.get(i).getMidLow() - this.buffer[1][i];
		}
		
		return sampleSize;
	}

}
