package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

/**
 * Mid close minus the mid close `period` candles earlier, drawn in its own window.
 */
public class Momentum extends Indicator{

	private static final long serialVersionUID = 409603332318952004L;

	static final String periodTitle = "Period";

	 public Momentum(){
		 super(1);
		 settings.addDefaultPeriodSetting(periodTitle);
		 bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		 // Differences are small, for example 1.2050 - 1.2000 = 0.0050, so four digits are shown.
		 bufferConfig[0].digits = 4;
		 window = IndicatorWindow.SEPARATE;
	 }

	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> candles) {
		int period = settings.getInt(periodTitle);

		// If we are just starting the buffer the previous data
		//  will not be available so the first (period) amount
		//  of values are measured against the first candle
		if (startingCandle < period){
			// This stops at numberCandles as well, so fewer candles than the period never reads
			// past the list.
			for (int i = startingCandle; i < period && i < numberCandles; i++){
				buffer[0][i] = candles.get(i).getMidClose() - candles.get(0).getMidClose();
			}
			// Jumping to period keeps i - period non-negative in the main loop.
			startingCandle = period;
		}

		// Loop and create indicator graph buffer
		for (int i = startingCandle; i < numberCandles; i++){
			buffer[0][i] = candles.get(i).getMidClose() - candles.get(i - period).getMidClose();
		}

		return numberCandles;
	}

	@Override
	public String validate(Context context, Map<String, Object> customSettings){
		// The period is checked against the range 1 to 250.
		return Indicator.testIntRange(context, customSettings, periodTitle, 1, 250);
	}

}
