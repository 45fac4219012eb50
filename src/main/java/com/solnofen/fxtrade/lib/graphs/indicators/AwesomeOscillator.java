/*
 * Plots the difference between a short and a long simple moving average of the median price as a
 * two-colour histogram centred on zero. Buffers 0 and 1 first receive the two averages from
 * Indicators.fillSma. Each bar then overwrites them in place with the difference, placed in buffer
 * 1 when it rises and in buffer 0 otherwise.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class AwesomeOscillator extends Indicator {
	private static final long serialVersionUID = 4649017865268904102L;

	//buffers
	// 0 - sma difference
	// 1 - histogram
	
	static final int SMA_PERIOD_1 = 5;
	static final String smaPeriod1 = "SMA period one";
	static final int SMA_PERIOD_2 = 34;
	static final String smaPeriod2 = "SMA period two";
	
	public AwesomeOscillator()
	{
		super(2);
		
		this.settings.addDefaultPeriodSetting(smaPeriod1, SMA_PERIOD_1);
		this.settings.addDefaultPeriodSetting(smaPeriod2, SMA_PERIOD_2);
		this.settings.forceLessThan(smaPeriod1, smaPeriod2);
		
		this.bufferConfig[0].drawType = BufferConfig.DrawType.HISTOGRAM;
		this.bufferConfig[0].digits = 4;
		this.bufferConfig[0].title = "Falling Bars";
		this.bufferConfig[1].drawType = BufferConfig.DrawType.HISTOGRAM;
		this.bufferConfig[1].digits = 4;
		this.bufferConfig[1].title = "Rising Bars";
		
		
		this.window = IndicatorWindow.SEPARATE;
	}

	@Override
	public int Calculate(int size, int start, List<Candle> candles) {
		int smaPeriod1 = this.settings.getInt(AwesomeOscillator.smaPeriod1);
		int smaPeriod2 = this.settings.getInt(AwesomeOscillator.smaPeriod2);
		
		if (!Indicators.fillSma(candles, smaPeriod1, start, size, this.buffer[0], AppliedPrice.PRICE_MEDIAN))
			return start;
		
		if (!Indicators.fillSma(candles, smaPeriod2, start, size, this.buffer[1], AppliedPrice.PRICE_MEDIAN))
			return start;
		
		for( int i = start; i < size; i++ ){
			// The difference must be read before this bar's averages are overwritten below.
			double cur = this.buffer[0][i] - this.buffer[1][i];
			if( i > 0 ){
				// The previous bar is already split, and a rising or falling bar has one side at
				// zero, so this sum is the previous difference.
				double prevTotal = this.buffer[0][i-1] + this.buffer[1][i-1];
				
				if( cur > prevTotal ){
					this.buffer[0][i] = 0.0;
					this.buffer[1][i] = cur;
				}
				else if( cur == prevTotal ){
					this.buffer[0][i] = this.buffer[0][i-1];
					this.buffer[1][i] = this.buffer[1][i-1];
				}
				else {
					this.buffer[0][i] = cur;
					this.buffer[1][i] = 0.0;
				}
			}
			else {
				this.buffer[0][i] = 0.0;
				this.buffer[1][i] = 0.0;
			}
		}
		
		return size;
	}
	
	@Override
	public double getMax(int start, int size)
	{
		// The range is made symmetric around zero: a maximum of 0.002 and a minimum of -0.005 give
		// -0.005 to 0.005.
		return Math.max(super.getMax(start, size), -super.getMin(start, size));
	}
	
	@Override
	public double getMin(int start, int size)
	{
		return -Math.max(super.getMax(start, size), -super.getMin(start, size));
	}

	@Override
	public String validate(Context ctx, Map<String, Object> values) {
		String error = testIntRange(ctx, values, smaPeriod1, 1, 248);
		// SMA2 is checked only when the SMA1 check gives an empty result, and its lower bound is
		// one above the submitted SMA1.
		if (error.equals(""))
			error += testIntRange(ctx, values, smaPeriod2, (Integer)(values.get(smaPeriod1)) + 1, 249);
		return error;
	}

}
