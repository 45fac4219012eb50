/*
 * Indicator whose buffer 0 has a FILLING draw type, with ask closes in buffer 0 and bid closes in
 * buffer 1 at each candle's index. Buffer 1's gray colour serves as the fill colour.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.graphics.Color;

import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class ClosePrice extends Indicator
{
	private static final long serialVersionUID = -137097582188470008L;

	public ClosePrice()
	{
		super(2);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.FILLING;

		bufferConfig[1].title = "Style";
		bufferConfig[1].colour = Color.GRAY;
	}

	@Override
	public int Calculate(int limit, int begin, List<Candle> data)
	{
		int i;

		for (i = begin; i < limit; i++) {
			buffer[0][i] = data.get(i).getAskClose();
			buffer[1][i] = data.get(i).getBidClose();
		}

		return (limit);
	}
	
	/**
	 * Ignores the index and always returns buffer 1's colour, gray unless changed later, so every
	 * candle gets the same colour.
	 */
	public int getColour (int i) {
        return bufferConfig[1].colour;
    }
	
	@Override
    public boolean isDimmable()
    {
        return false;
    }
}
