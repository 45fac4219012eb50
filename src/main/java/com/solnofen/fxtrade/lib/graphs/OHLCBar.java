/*
 * Plots each candle as a bar from its mid open, high, low and close, in buffers 0 to 3, which
 * getMaxMin scans as one BARS group. Buffer 0 gets its colour from a resource only when
 * passInContext is called.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.ContextColors;

public class OHLCBar extends Indicator {

	private static final long serialVersionUID = 151131519544317587L;

	public OHLCBar() {
		super(4);
		
		this.bufferConfig[0].drawType = BufferConfig.DrawType.BARS;
		this.bufferConfig[0].title = "Style";
	}
	
	@Override
	public int Calculate(int end, int i, List<Candle> candles) {

		// The base constructor leaves buffer rows null, so each row must already hold at least end
		// slots.
		for (; i < end; i++)
		{	
			Candle candle = candles.get(i);
			buffer[0][i] = candle.getMidOpen();
			buffer[1][i] = candle.getMidHigh();
			buffer[2][i] = candle.getMidLow();
			buffer[3][i] = candle.getMidClose();
		}
		return end;
	}
	
	@Override
	public void passInContext(Context context) {
		bufferConfig[0].colour = ContextColors.getColor(context, R.color.default_ohlc);
	}
	
	@Override
	public boolean isDimmable() {
		return false;
	}
}
