/*
 * Plots one line tracing each candle's mid low, written by Calculate for indices startingCandle
 * through numberCandles minus one.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class MinAvg extends Indicator{

	private static final long serialVersionUID = -3615348372278545929L;

	public MinAvg(){
		 super(1);
		 bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
	 }

	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> candles) {
		// Loop and create indicator graph buffer
		 for (int i = startingCandle; i < numberCandles; i++){
			 // Values before startingCandle stay as they were; a list shorter than numberCandles
			 // makes List.get throw.
			 buffer[0][i] = candles.get(i).getMidLow();
		 }
		 return numberCandles;
	}
}
