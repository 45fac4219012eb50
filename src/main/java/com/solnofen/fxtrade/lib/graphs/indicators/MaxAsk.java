/*
 * Plots one line tracing each candle's ask high, filled by Calculate from startingCandle up to
 * numberCandles minus one.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class MaxAsk extends Indicator{

	private static final long serialVersionUID = 2387206332657096409L;

	public MaxAsk(){
		 super(1);
		 bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
	 }

	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> candles) {
		// Loop and create indicator graph buffer
		 for (int i = startingCandle; i < numberCandles; i++){
			 // Indices below startingCandle keep their earlier values; candles must hold
			 // numberCandles entries, or List.get throws.
			 buffer[0][i] = candles.get(i).getAskHigh();
		 }
		 return numberCandles;
	}
}
