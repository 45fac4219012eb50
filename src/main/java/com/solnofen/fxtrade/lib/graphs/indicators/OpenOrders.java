package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.ThemeColors;

/**
 * The open (pending) orders of the chart's instrument, drawn by OpenTradesRenderer as order
 * markers: a long and a short style, with the marker size and its growth with the units as
 * settings. Like OpenTrades, it computes no buffer values from the candles.
 */
public class OpenOrders extends Indicator {

	private static final long serialVersionUID = 1L;

	public static String SQUARE_SIZE = "Square Size";
	public static String ORDER_SIZE_MULTIPLIER = "Order Size Multiplier";

	public OpenOrders() {
		super(2);

		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].title = "Long Order";

		bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[1].title = "Short Order";

		settings.addDouble(SQUARE_SIZE, 1.0, 0.25, 10.0);
		settings.setSeekValues(SQUARE_SIZE, new double[] {0.25, 0.33, 0.5, 0.66, 0.75, 1.0, 1.25, 1.33, 1.5, 1.66, 1.75, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0});
		settings.addDouble(ORDER_SIZE_MULTIPLIER, 1.0, 1.0, 10.0);
		settings.setSeekValues(ORDER_SIZE_MULTIPLIER, new double[] {1.0, 1.25, 1.33, 1.5, 1.66, 1.75, 2.0, 2.25, 2.33, 2.5, 2.66, 2.75, 3.0, 3.5, 4.0, 4.5, 5.0, 5.5, 6.0, 7.0, 8.0, 9.0, 10.0});
	}

	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> candles) {
		return numberCandles;
	}

	@Override
	public void passInContext(Context context) {
		bufferConfig[0].colour = ThemeColors.getColor(context, R.attr.default_buy);
		bufferConfig[1].colour = ThemeColors.getColor(context, R.attr.default_sell);
	}
}
