/*
 * Builds a histogram oscillator from simple moving averages of the median price. The short average
 * minus the long one goes to buffer 0, and a short-period average of that difference goes to
 * buffer 5. The difference between those two is split into rising and falling histogram buffers.
 * Each stage feeds the next, so any failed fillSma call stops Calculate and returns start
 * unchanged.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class Accelerator extends Indicator {
	private static final long serialVersionUID = 5998640735551450743L;
	
	static final int SMA_PERIOD_1 = 5;
	static final String smaPeriod1 = "SMA1";
	
	static final int SMA_PERIOD_2 = 34;
	static final String smaPeriod2 = "SMA2";

	//buffers
	// 0 - accelerator
	// 1 - up
	// 2 - down
	// 3 - sma over median
	// 4 - sma over median
	// 5 - sma over buffer 0
	
	public Accelerator() {
		super(6);
		
		this.settings.addDefaultPeriodSetting(smaPeriod1, SMA_PERIOD_1);
		this.settings.addDefaultPeriodSetting(smaPeriod2, SMA_PERIOD_2);
		
		this.settings.forceLessThan(smaPeriod1, smaPeriod2);
		
		this.bufferConfig[0].drawType = BufferConfig.DrawType.NONE;
		this.bufferConfig[1].drawType = BufferConfig.DrawType.HISTOGRAM;
		this.bufferConfig[1].title = "Rising";
		this.bufferConfig[2].drawType = BufferConfig.DrawType.HISTOGRAM;
		this.bufferConfig[2].title = "Falling";
		
		this.bufferConfig[3].drawType = BufferConfig.DrawType.NONE;
		this.bufferConfig[4].drawType = BufferConfig.DrawType.NONE;
		this.bufferConfig[5].drawType = BufferConfig.DrawType.NONE;
		
		this.window = IndicatorWindow.SEPARATE;
	}

	@Override
	public int Calculate(int size, int start, List<Candle> candles) {
		int period1 = this.settings.getInt(smaPeriod1);
		int period2 = this.settings.getInt(smaPeriod2);
		
		if (!Indicators.fillSma(candles, period1, start, size, this.buffer[3], AppliedPrice.PRICE_MEDIAN))
		{
			return start;
		}
		
		if (!Indicators.fillSma(candles, period2, start, size, this.buffer[4], AppliedPrice.PRICE_MEDIAN))
		{
			return start;
		}
		
		// Buffer 0 must be complete up to size before fillSma reads it below.
		for( int i = start; i < size; i++ ){
			this.buffer[0][i] = this.buffer[3][i] - this.buffer[4][i];
		}
		
		if (!Indicators.fillSma(this.buffer[0], period1, start, size, this.buffer[5]))
		{
			return start;
		}
		
		for( int i = start; i < size; i++ )
		{
			// Bars before the short period are left as they are, which also keeps i-1 a valid
			// index.
			if( i >= period1 ){
				// A rising or falling bar zeroes the other side, so this sum equals the previous
				// bar's value. For example, 0.0 and -0.0003 give -0.0003.
				double prevTotal = this.buffer[1][i-1] + this.buffer[2][i-1];
				double cur = this.buffer[0][i] - this.buffer[5][i];
				
				// A value above the previous one goes to buffer 1 and a lower one to buffer 2. An
				// equal value repeats the previous split.
				if( cur > prevTotal ){
					this.buffer[1][i] = cur;
					this.buffer[2][i] = 0.0;
				}
				else if( cur < prevTotal ){
					this.buffer[1][i] = 0.0;
					this.buffer[2][i] = cur;
				}
				else {
					this.buffer[1][i] = this.buffer[1][i-1];
					this.buffer[2][i] = this.buffer[2][i-1];
				}
			}
		}
		return size;
	}

}
