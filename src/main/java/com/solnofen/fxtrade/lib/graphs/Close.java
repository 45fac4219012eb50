/*
 * Indicator that plots three close-price lines per candle: ask in buffer 0, mid in buffer 1 and
 * bid in buffer 2. Each buffer config is given a line draw type and title.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.ContextColors;

public class Close extends	Indicator
{
	private static final long serialVersionUID = -6088272024973726363L;
	
	public Close()
	{
		super(3);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].title = "Ask";
		bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[1].title = "Average";
		bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[2].title = "Bid";
	}

	@Override
	public int Calculate(int limit, int begin, List<Candle> data)
	{
		int i;

		// Each candle at index i writes to the same index i in all three buffers, for begin up to
		// but not including limit.
		for (i = begin; i < limit; i++) {
			Candle candle = data.get(i);
			buffer[0][i] = candle.getAskClose();
			buffer[1][i] = candle.getMidClose();
			buffer[2][i] = candle.getBidClose();
		}

		return (limit);
	}
	
	/**
	 * Only the middle line gets a resource colour from the context; the ask and bid lines keep
	 * whatever colour their configs already have.
	 */
	public void passInContext (Context context)
    {
	    bufferConfig[1].colour = ContextColors.getColor(context, R.color.solnofen_almost_clear);
    }
}
