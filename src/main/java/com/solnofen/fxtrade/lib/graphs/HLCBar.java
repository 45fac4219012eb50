/*
 * Bar-chart indicator that copies each candle's mid high, low and close into buffers 1 to 3 at the
 * candle's index, with buffer 0's config set to draw bars.
 */
package com.solnofen.fxtrade.lib.graphs;

import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class HLCBar extends Indicator
{
	private static final long serialVersionUID = -5693916877546148674L;

	public HLCBar()
	{
		super(4);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.BARS;
	}

	@Override
	public int Calculate(int limit, int begin, List<Candle> data)
	{
		int i;

		// Covers begin to limit - 1 only; data needs at least limit entries.
		for(i = begin; i < limit; i++)
		{
			Candle candle = data.get(i);
			buffer[1][i] = candle.getMidHigh();
			buffer[2][i] = candle.getMidLow();
			buffer[3][i] = candle.getMidClose();
		}

		return (limit);
	}
}
