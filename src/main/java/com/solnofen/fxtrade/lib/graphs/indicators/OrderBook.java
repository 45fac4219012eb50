/*
 * Declares two histogram buffers titled short and long but computes nothing. Calculate leaves both
 * buffers untouched and returns numberCandles.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class OrderBook extends Indicator {

	public OrderBook() {
		super(2);

		bufferConfig[0].drawType = BufferConfig.DrawType.HISTOGRAM;
		bufferConfig[0].title = "short";

		bufferConfig[1].drawType = BufferConfig.DrawType.HISTOGRAM;
		bufferConfig[1].title = "long";
	}

	/**
	 * Returning numberCandles still reports every candle as processed.
	 */
	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> candles) {
		// Do nothing
		return numberCandles;
	}

}
