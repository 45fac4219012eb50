/*
 * Sets up six line buffers for long and short trades, take profit, stop loss, trailing stop and
 * guaranteed stop, plus two double settings with discrete seek steps. Calculate writes no buffer
 * values and only returns numberCandles. passInContext gives each line a colour taken from the
 * supplied Context.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.ContextColors;
import unnamed.ThemeColors;

public class OpenTrades extends Indicator {

	private static final long serialVersionUID = -8707045644497920149L;

	public static String TRIANGLE_SIZE = "Triangle Size";
	public static String TRADE_SIZE_MULTIPLIER = "Trade Size Multiplier";
	public OpenTrades(){
		super(6);

		 bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[0].title = "Long Trade";

		 bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[1].title = "Short Trade";

		 bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[2].title = "Take Profit";

		 bufferConfig[3].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[3].title = "Stop Loss";

		 bufferConfig[4].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[4].title = "Trailing Stop";

		 bufferConfig[5].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[5].title = "Guaranteed Stop";

		 // The seek steps below run from 0.25 to 10.0, the same end values passed here after the
		 // 1.0.
		 settings.addDouble(TRIANGLE_SIZE ,1.0 , 0.25 , 10.0);
		 settings.setSeekValues(TRIANGLE_SIZE, new double[] {0.25 , 0.33 ,0.5 , 0.66, 0.75, 1.0, 1.25, 1.33, 1.5, 1.66, 1.75, 2.0, 2.5, 3.0, 3.5, 4.0,4.5, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0});
		 // The multiplier's seek steps start at 1.0, matching the lower number passed here, and
		 // end at 10.0.
		 settings.addDouble(TRADE_SIZE_MULTIPLIER ,1.0 , 1.0 , 10.0);
		 settings.setSeekValues(TRADE_SIZE_MULTIPLIER, new double[] { 1.0, 1.25, 1.33, 1.5, 1.66, 1.75, 2.0, 2.25, 2.33, 2.5, 2.66, 2.75, 3.0, 3.5, 4.0,4.5, 5.0, 5.5, 6.0, 7.0, 8.0, 9.0, 10.0});
	}

	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> candles) {
		// Whatever the six buffers hold is left untouched; the method only reports numberCandles
		// as processed.
		return numberCandles;
	}

	@Override
	public void passInContext(Context context) {
		// The long and short lines take theme attributes, so they follow the active theme; the
		// other four lines use fixed colour resources.
		bufferConfig[0].colour = ThemeColors.getColor(context, R.attr.default_buy);
		bufferConfig[1].colour = ThemeColors.getColor(context, R.attr.default_sell);
		bufferConfig[2].colour = ContextColors.getColor(context, R.color.default_overlay_3);
		bufferConfig[3].colour = ContextColors.getColor(context, R.color.default_overlay_2);
		bufferConfig[4].colour = ContextColors.getColor(context, R.color.default_overlay_5);
		bufferConfig[5].colour = ContextColors.getColor(context, R.color.pink_cp);
	}
}
