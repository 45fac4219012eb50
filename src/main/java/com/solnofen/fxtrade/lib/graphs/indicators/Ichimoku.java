/*
 * Computes Ichimoku lines. Tenkan and Kijun are the midpoints of the highest high and lowest low
 * over Period 1 and Period 2 bars. Chikou is the mid close. Senkou A is the average of Tenkan and
 * Kijun, and Senkou B is the midpoint over Period 3. configure sets the Chikou and Span A display
 * shifts from Period 2, and validate checks each period against 1..250.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig.DrawType;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class Ichimoku extends Indicator {
	private static final long serialVersionUID = -5774527662689797678L;
	static final String periodTitle1 = "Period 1";
	static final String periodTitle2 = "Period 2";
	static final String periodTitle3 = "Period 3";
	
	static final int DEFAULT_PERIOD_1 = 7;
	static final int DEFAULT_PERIOD_2 = 22;
	static final int DEFAULT_PERIOD_3 = 44;

	public Ichimoku() {
		super(5);
		
		settings.addDefaultPeriodSetting(periodTitle1, DEFAULT_PERIOD_1);
		settings.addDefaultPeriodSetting(periodTitle2, DEFAULT_PERIOD_2);
		settings.addDefaultPeriodSetting(periodTitle3, DEFAULT_PERIOD_3);
		
		settings.forceLessThan(periodTitle1, periodTitle2);
		settings.forceLessThan(periodTitle2, periodTitle3);
		
		bufferConfig[0].drawType = DrawType.LINE;
		bufferConfig[0].title = "Tenkan-Sen";
		
		bufferConfig[1].drawType = DrawType.LINE;
		bufferConfig[1].title = "Kijun-Sen";
		
		bufferConfig[2].drawType = DrawType.LINE;
		bufferConfig[2].title = "Chikou Span";
		
		// Span A is drawn as a filling, while buffer 4 gets only a title here.
		bufferConfig[3].drawType = DrawType.FILLING;
		bufferConfig[3].title = "Senkou Span A";
		
		bufferConfig[4].title = "Senkou Span B";
	}

	@Override
	public int Calculate(int end, int start, List<Candle> rates) {
		int period1 = settings.getInt(periodTitle1);
		int period2 = settings.getInt(periodTitle2);
		int period3 = settings.getInt(periodTitle3);
		
		for(int i = start; i < end; i++) {
			// The windows are clipped at 0, so early bars use fewer candles. With period1 = 7, bar 3
			// uses bars 0..3.
			int tenkanStart = Math.max(0, i - period1 + 1);
			int kijunStart = Math.max(0, i - period2 + 1);
			int spanBStart = Math.max(0, i - period3 + 1);		
			
			// A midpoint example: a highest high of 1.1080 and a lowest low of 1.1020 give 1.1050.
			buffer[0][i] = (Indicators.highest(rates, tenkanStart, i + 1) + Indicators.lowest(rates, tenkanStart, i + 1))/2.0;
			buffer[1][i] = (Indicators.highest(rates, kijunStart, i + 1) + Indicators.lowest(rates, kijunStart, i + 1))/2.0;
			buffer[2][i] = rates.get(i).getMidClose();
			// Span A reads buffers 0 and 1 of the same bar, so they must be written first. Tenkan
			// 1.1050 and Kijun 1.1010 give 1.1030.
			buffer[3][i] = (buffer[0][i] + buffer[1][i])/2.0;
			buffer[4][i] = (Indicators.highest(rates, spanBStart, i + 1) + Indicators.lowest(rates,  spanBStart, i + 1))/2.0;
		}
		return end;
	}

	@Override
	public void configure() {
		int period2 = settings.getInt(periodTitle2);
		
		// Standard Ichimoku shifts
		bufferConfig[2].shift = -period2;
		// Chikou is drawn period2 bars back and span A period2 bars forward. With the default Period 2 that is
		// 22 bars each way, and span B is not shifted here.
		bufferConfig[3].shift = period2;
	}
	
	@Override
	public String validate(Context context, Map<String, Object> settings) {
		String message = "";
		// Each period is checked on its own range only. This method does not compare the periods
		// with one another.
		message += Indicator.testIntRange(context, settings, periodTitle1, 1, 250);
		message += Indicator.testIntRange(context, settings, periodTitle2, 1, 250);
		message += Indicator.testIntRange(context, settings, periodTitle3, 1, 250);
		return message;
	}	
}
