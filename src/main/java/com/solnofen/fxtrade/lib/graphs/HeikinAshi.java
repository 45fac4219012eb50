/*
 * Heikin-Ashi candle indicator that turns each candle's mid prices into smoothed open, high, low
 * and close values in buffers 0 to 3. Each bar's open depends on the previous bar's stored values,
 * so bars must be computed in increasing order. The first two buffer configs draw rising and
 * falling candles, with colours taken from resources in passInContext.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.ContextColors;

public class HeikinAshi extends Indicator
{
    private static final long serialVersionUID = -3717870271445004678L;

    public HeikinAshi()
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
		for (int i = begin; i < limit; i++) {
			Candle candle = data.get(i);
			double O = candle.getMidOpen();
			double H = candle.getMidHigh();
			double L = candle.getMidLow();
			double C = candle.getMidClose();
			
			// The smoothed close is the mean of all four prices: O 1.0, H 1.4, L 0.8 and C 1.2
			// give 4.4 / 4 = 1.1.
			double Close = (O + H + L + C) / 4;
			// Index 0 has no earlier bar, so it uses (O + C) / 2, giving 1.1 in the example. Any
			// later bar averages the stored open and close of bar i - 1, even when i equals begin,
			// so that earlier bar must already be filled.
			double Open = (i > 0) ? (buffer[0][i - 1] + buffer[3][i - 1]) / 2 : (O + C) / 2;
			// High and low are widened so they bracket the smoothed open and close: in the
			// example, max(1.4, 1.1, 1.1) gives 1.4 and min(0.8, 1.1, 1.1) gives 0.8.
			double High = Math.max(Math.max(H, Open), Close);
			double Low = Math.min(Math.min(L, Open), Close);

			buffer[0][i] = Open;
			buffer[1][i] = High;
			buffer[2][i] = Low;
			buffer[3][i] = Close;
		}

		return (limit);
	}
	
	public int getColour (int i) {
        return getColourHelper (i, -1);
    }
	
	public void passInContext (Context context) {
	    bufferConfig[0].colour = ContextColors.getColor(context, R.color.candle_rise);
	    bufferConfig[1].colour = ContextColors.getColor(context, R.color.candle_fall);
	}

	@Override
	public boolean isDimmable() {
		return false;
	}
};
