/*
 * Chart indicator that copies each candle's mid open, high, low and close unchanged into four
 * inherited buffers, indexed by candle position. Only the first two buffer configs get a draw type
 * and title, as rising and falling candles. Their colours come from app resources in
 * passInContext; until then they keep whatever colour the configs already had.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.ContextColors;

public class AverageCandleStick extends Indicator
{
    private static final long serialVersionUID = 391662259386444382L;

    public AverageCandleStick()
	{
		super(4);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.CANDLES;
		bufferConfig[0].title = "Rising Bars";
		bufferConfig[1].drawType = BufferConfig.DrawType.CANDLES;
		bufferConfig[1].title = "Falling Bars";
	}

	@Override
	public int Calculate(int limit, int begin, List<Candle> data)
	{
		int i;

		// Fills only positions begin to limit - 1, so earlier values stay as they are; data must
		// hold at least limit candles or List.get throws.
		for (i = begin; i <limit; i++) {
			Candle candle = data.get(i);
			buffer[0][i] = candle.getMidOpen();
			buffer[1][i] = candle.getMidHigh();
			buffer[2][i] = candle.getMidLow();
			buffer[3][i] = candle.getMidClose();
		}

		// Returning limit reports how far the buffers are now filled.
		return (limit);
	}
	
	public int getColour (int i) {
        return getColourHelper (i, -1);
    }
	
	/**
	 * Looks up the theme colours through the given context, so this must run before the two candle
	 * configs carry their rise and fall colours.
	 */
	public void passInContext (Context context) {
	    bufferConfig[0].colour = ContextColors.getColor(context, R.color.candle_rise);
	    bufferConfig[1].colour = ContextColors.getColor(context, R.color.candle_fall);
	}

	@Override
	public boolean isDimmable() {
		return false;
	}
}
