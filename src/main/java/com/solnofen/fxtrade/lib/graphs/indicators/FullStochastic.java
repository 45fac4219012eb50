/*
 * Computes a full stochastic shown in a separate window. Buffer 0 holds the raw %K: the close's
 * place between the lowest low and the highest high of the last Period bars, scaled to 0..100.
 * Buffer 1 is an SMA of buffer 0 over SMA Period 1, and buffer 2 is an SMA of buffer 1 over SMA
 * Period 2. Each SMA reads the buffer filled just before it, so the steps must run in this order.
 * getMax and getMin fix the scale at 0..100.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig.DrawType;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class FullStochastic extends Indicator {
	private static final long serialVersionUID = -7397194117990612377L;
	/**
	 * Scales the 0..1 ratio to a percentage.
	 */
	static final int MULTIPLE = 100;
	
	static final String periodTitle = "Period";
	static final String smaPeriodTitle1 = "SMA Period 1";
	static final String smaPeriodTitle2 = "SMA Period 2";
	
	static final int DEFAULT_SMA_PERIOD_1 = 3;
	static final int DEFAULT_SMA_PERIOD_2 = 3;

	public FullStochastic() {
		super(3);
		
		settings.addDefaultPeriodSetting(periodTitle);
		settings.addDefaultPeriodSetting(smaPeriodTitle1, DEFAULT_SMA_PERIOD_1);
		settings.addDefaultPeriodSetting(smaPeriodTitle2, DEFAULT_SMA_PERIOD_2);

		bufferConfig[0].title = "%K Fast Line";
		bufferConfig[0].drawType = DrawType.NONE;
		bufferConfig[1].title = "%K Line";
		bufferConfig[1].drawType = DrawType.LINE;
		bufferConfig[2].title = "%D Line";
		bufferConfig[2].drawType = DrawType.LINE;
		
		window = IndicatorWindow.SEPARATE;
	}
	
	@Override
	public int Calculate(int end, int start, List<Candle> rates) {		
		int period = settings.getInt(periodTitle);
		for(int i = start; i < end; i++) {
			// Early bars use a shorter window that starts at bar 0. With period 14, bar 5 uses
			// bars 0 to 5.
			int first = (i < period) ? 0 : (i - period + 1);
			double ll = Indicators.lowest(rates, first, i + 1);
			double hh = Indicators.highest(rates, first, i + 1);
			
			double diff = hh - ll;
			final double close = rates.get(i).getMidClose();
			// A flat range would divide by zero, so %K is 0 there. With ll 1.10, hh 1.20 and close
			// 1.15, %K is 50.
			if( diff != 0.0 )
				buffer[0][i] = (close - ll) / (hh - ll) * MULTIPLE;
			else
				buffer[0][i] = 0.0;
		}
		
		int smaPeriod = settings.getInt(smaPeriodTitle1);
		// If either SMA fill fails, the method returns start instead of end.
		if( !Indicators.fillSma(buffer[0], smaPeriod, start, end, buffer[1]) ) return start;
		
		smaPeriod = settings.getInt(smaPeriodTitle2);
		if( !Indicators.fillSma(buffer[1], smaPeriod, start, end, buffer[2]) ) return start;
		
		return end;
	}
	
	@Override
	public String validate(Context context, Map<String, Object> settings) {
		String message = "";
		message += Indicator.testIntRange(context, settings, periodTitle, 1, 250);
		if( message.equals("") )
			message += Indicator.testIntRange(context, settings, smaPeriodTitle1, 1, 251 - (Integer) settings.get(periodTitle));
		message += Indicator.testIntRange(context, settings, smaPeriodTitle2, 1, 250);
		return message;
	}

	@Override
	public double getMax(int start, int end) {
		return 1 * MULTIPLE;
	}
	
	@Override
	public double getMin(int start, int end) {
		return 0;
	}
}
