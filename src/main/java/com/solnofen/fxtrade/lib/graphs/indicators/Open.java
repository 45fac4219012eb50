/*
 * Plots three lines per candle, holding the ask, mid and bid open prices in buffers 0, 1 and 2.
 * Calculate refreshes only the indices from startingCandle upward. passInContext recolours the
 * middle average line from a colour resource.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.ContextColors;

public class Open extends Indicator{

	private static final long serialVersionUID = 18279311303252965L;

	 public Open(){
		 super(3);
		 bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[0].title = "Ask";

		 bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[1].title = "Average";

		 bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[2].title = "Bid";
	 }

	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> input) {
		for (int i = startingCandle; i < numberCandles; i++) {
			final Candle candle = input.get(i);

			buffer[0][i] = candle.getAskOpen();
			buffer[1][i] = candle.getMidOpen();
			buffer[2][i] = candle.getBidOpen();
		}

		return numberCandles;
	}

	@Override
	public void passInContext(Context context) {
		// Only the average line is recoloured; the ask and bid lines keep the colours they had
		// after construction.
		bufferConfig[1].colour = ContextColors.getColor(context, R.color.solnofen_almost_clear);
	}
}
