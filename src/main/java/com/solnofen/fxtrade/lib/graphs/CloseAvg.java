/*
 * Single-line indicator that copies each candle's mid close into buffer 0 at the candle's index
 * and draws it as a red line that is not dimmable.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.graphics.Color;

import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class CloseAvg extends Indicator
{
	private static final long serialVersionUID = 7732284074364403850L;

	public CloseAvg()
	{
		super(1);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].colour = Color.RED;
	}

	@Override
	public int Calculate(int limit, int begin, List<Candle> data)
	{
		int i;

		// Covers begin to limit - 1 only; data needs at least limit entries.
		for (i = begin; i < limit; i++) {
			buffer[0][i] = data.get(i).getMidClose();
		}

		return (limit);
	}

	@Override
	public boolean isDimmable() {
		return false;
	}
}
