/*
 * Fills two buffers per candle with the ask high and the bid low, drawn as one filling between
 * them. getColour always returns the gray colour of buffer 1, and the band is never dimmed.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.graphics.Color;

import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class MinMax extends Indicator {

	private static final long serialVersionUID = 4252576397270401413L;

	public MinMax() {
		super(2);
		this.bufferConfig[0].drawType = BufferConfig.DrawType.FILLING;
		this.bufferConfig[1].title = "Style";
		this.bufferConfig[1].colour = Color.GRAY;
	}

	@Override
	public int Calculate(int end, int i, List<Candle> candles) {

		// Fills the half-open range [i, end) and returns end.
		for (; i < end; i++)
		{	
			buffer[0][i] = candles.get(i).getAskHigh();
			buffer[1][i] = candles.get(i).getBidLow();
		}
		return end;
	}
	
	@Override
	public int getColour(int data) {
		return (bufferConfig[1].colour);
	}
	
	@Override
	public boolean isDimmable() {
		return false;
	}
}
