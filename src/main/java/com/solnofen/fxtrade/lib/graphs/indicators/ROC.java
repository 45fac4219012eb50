package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

/**
 * Percentage change of the mid close over `period` candles. For example, 1.10 against 1.00 gives
 * 10.
 */
public class ROC extends Indicator{

	private static final long serialVersionUID = 2177395061556438105L;

	static final String periodTitle = "Period";

	 public ROC(){
		 super(1);
		 window = IndicatorWindow.SEPARATE;
		 settings.addDefaultPeriodSetting(periodTitle);
		 bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[0].digits = 4;
	 }

	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> candles) {
		int period = settings.getInt(periodTitle);

		// If we are just starting the buffer the previous data
		//  will not be available so the first (period) amount
		//  of values are measured against the first candle
		if (startingCandle < period){
			// Until a full period exists, each value is measured against candle 0, so index 0 is
			// always 0.
			for (int i = startingCandle; i < period && i < numberCandles; i++){
				double CurrentPrice = candles.get(i).getMidClose();
				double previousPrice = candles.get(0).getMidClose();
				buffer[0][i] = ((CurrentPrice - previousPrice) / previousPrice) * 100;
			}
			// From here on, i - period is never negative.
			startingCandle = period;
		}

		// Loop and create indicator graph buffer
		for (int i = startingCandle; i < numberCandles; i++){
			double CurrentPrice = candles.get(i).getMidClose();
			double previousPrice = candles.get(i - period).getMidClose();
			buffer[0][i] = ((CurrentPrice - previousPrice) / previousPrice) * 100;
		}

		return numberCandles;
	}

	@Override
	public String validate(Context context, Map<String, Object> customSettings){
		// The period is checked against the range 1 to 250.
		return Indicator.testIntRange(context, customSettings, periodTitle, 1, 250);
	}
}
