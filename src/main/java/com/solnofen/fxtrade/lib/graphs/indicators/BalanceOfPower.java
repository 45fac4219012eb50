/*
 * For each bar, computes the mid close minus the mid open, divided by the mid high-low range, into
 * buffer 2. It smooths that value with a simple moving average into buffer 3 and splits the
 * average into two histogram buffers by direction.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class BalanceOfPower extends Indicator {
	private static final long serialVersionUID = 4255935033235966267L;
	
	//buffers
	// 0 - up
	// 1 - down
	// 2 - bop
	// 3 - math avg
	
	static final String periodTitle = "Period";
	
	public BalanceOfPower(){
		super(4);
		
		this.settings.addDefaultPeriodSetting(periodTitle);
		
		this.bufferConfig[0].drawType = BufferConfig.DrawType.HISTOGRAM;
		this.bufferConfig[1].drawType = BufferConfig.DrawType.HISTOGRAM;
		this.bufferConfig[2].drawType = BufferConfig.DrawType.NONE;
		this.bufferConfig[3].drawType = BufferConfig.DrawType.NONE;
		
		this.window = IndicatorWindow.SEPARATE;
	}

	@Override
	public int Calculate(int sampleSize, int startIndex, List<Candle> candles) {
		int period = this.settings.getInt(periodTitle);

		for( int i = startIndex; i < sampleSize; i++ ){
			Candle cur = candles.get(i);
			// A bar with no range scores 0.0 instead of dividing by zero. Otherwise, open 1.1000,
			// close 1.1010, high 1.1020 and low 1.0990 give 0.0010/0.0030 = 0.333.
			if( cur.getMidHigh() - cur.getMidLow() != 0.0 )
				this.buffer[2][i] = (cur.getMidClose() - cur.getMidOpen())/(cur.getMidHigh() - cur.getMidLow());
			else
				this.buffer[2][i] = 0.0;
		}
		
		if (!Indicators.fillSma(this.buffer[2], period, startIndex, sampleSize, this.buffer[3])) {
			return startIndex;
		}
		
		for( int i = startIndex; i < sampleSize; i++ ){
			if( i < period ){
				this.buffer[0][i] = 0.0;
				this.buffer[1][i] = 0.0;
			}
			else {
				double prevValue = this.buffer[3][i-1];
				double currValue = this.buffer[3][i];
				// A rising average goes to buffer 1, and a falling or unchanged one goes to buffer
				// 0.
				if( currValue > prevValue ){
					this.buffer[0][i] = 0.0;
					this.buffer[1][i] = this.buffer[3][i];
				}
				else {
					this.buffer[0][i] = currValue;
					this.buffer[1][i] = 0.0;
				}
			}
		}
		return sampleSize;
	}

}
