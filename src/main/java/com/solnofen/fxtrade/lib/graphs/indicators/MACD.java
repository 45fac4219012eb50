/*
 * Computes MACD in a separate window. Buffers 0 and 1 hold the fast and slow EMAs and are not
 * drawn. Buffer 4 is their difference, and buffer 5 is an EMA of buffer 4 over Trigger Period. The
 * histogram, MACD minus signal, is split into falling bars in buffer 2 and rising bars in buffer
 * 3. Each step reads buffers filled by the step before, so the order in Calculate is fixed, and
 * any failed EMA fill returns start. getMax and getMin make the scale symmetric around zero.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.graphs.BufferConfig.DrawType;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

import unnamed.ContextColors;

public class MACD extends Indicator {
	private static final long serialVersionUID = 8905795026167160494L;
	static final String fastPeriodTitle 	= "Fast Period";
	static final String slowPeriodTitle 	= "Slow Period";
	static final String triggerPeriodTitle 	= "Trigger Period";
	
	static final int DEFAULT_FAST_PERIOD	= 12;
	static final int DEFAULT_SLOW_PERIOD	= 26;
	static final int DEFAULT_TRIGGER_PERIOD = 9; 

	public MACD() {
		super(6);
		
		settings.addDefaultPeriodSetting(fastPeriodTitle, DEFAULT_FAST_PERIOD);
		settings.addDefaultPeriodSetting(slowPeriodTitle, DEFAULT_SLOW_PERIOD);
		settings.addDefaultPeriodSetting(triggerPeriodTitle, DEFAULT_TRIGGER_PERIOD);
		settings.forceLessThan(fastPeriodTitle, slowPeriodTitle);
		
		window = IndicatorWindow.SEPARATE;
		
		bufferConfig[0].drawType = DrawType.NONE;
		bufferConfig[1].drawType = DrawType.NONE;
		
		bufferConfig[2].drawType = DrawType.HISTOGRAM;
		bufferConfig[2].title = "Falling Bars";
		
		bufferConfig[3].drawType = DrawType.HISTOGRAM;
		bufferConfig[3].title = "Rising Bars";
		
		bufferConfig[4].drawType = DrawType.LINE;
		bufferConfig[4].title = "MACD";
		
		bufferConfig[5].drawType = DrawType.LINE;
		bufferConfig[5].title = "Signal Line";
	}

	@Override
	public int Calculate(int end, int start, List<Candle> rates) {				
		int fastPeriod 	  = settings.getInt(fastPeriodTitle);
		int slowPeriod 	  = settings.getInt(slowPeriodTitle);
		int triggerPeriod = settings.getInt(triggerPeriodTitle);
		
		if( !Indicators.fillEma(rates, fastPeriod, start, end, buffer[0]) )
			return start;
		if( !Indicators.fillEma(rates, slowPeriod, start, end, buffer[1]) )
			return start;
		
		// Both EMAs must already cover start..end - 1, because this difference is the input for
		// the signal EMA.
		for(int i = start; i < end; i++)
			buffer[4][i] = buffer[0][i] - buffer[1][i];
		
		if( !Indicators.fillEmaFromValues(buffer[4], triggerPeriod, start, end, AppliedPrice.PRICE_CLOSE, buffer[5]) ) 
			return start;
		
		for(int i = start; i < end; i++ ) {
			// The comparison is strict, so bars up to slowPeriod + triggerPeriod (35 with the
			// defaults) stay zero. Bar 36 then compares against zeros, so a positive first value
			// becomes a rising bar and a negative one a falling bar.
			if( i > slowPeriod + triggerPeriod ) {
				// One of buffers 2 and 3 is always zero, so their sum is the previous histogram value.
				// A lower value is a falling bar and a higher one a rising bar, whatever its sign.
				// An equal value repeats the previous split.
				double previousHistogram = buffer[2][i-1] + buffer[3][i-1];
				// For example, MACD 0.0012 and signal 0.0009 give 0.0003. After a previous value
				// of 0.0005, that is a falling bar.
				double histogram = buffer[4][i] - buffer[5][i];
				if(previousHistogram > histogram) {
					buffer[2][i] = histogram;
					buffer[3][i] = 0.0;
				}
				else if(previousHistogram < histogram) {
					buffer[2][i] = 0.0;
					buffer[3][i] = histogram;
				}
				else{
					buffer[2][i] = buffer[2][i - 1];
					buffer[3][i] = buffer[3][i - 1];
				}
			}
			else
				buffer[2][i] = buffer[3][i] = 0.0;
		}
		return end;
	}
	
	@Override
	public String validate(Context context, Map<String, Object> settings) {
		String message = "";
		// The bounds come from this indicator's stored settings, not from the map being validated.
		// With a stored slow period of 26, the fast period may be 1 to 26.
		message += Indicator.testIntRange(context, settings, fastPeriodTitle, 
				1, this.settings.get(slowPeriodTitle).getInt());
		message += Indicator.testIntRange(context, settings, slowPeriodTitle, 
				this.settings.get(fastPeriodTitle).getInt(), 250);
		message += Indicator.testIntRange(context, settings, triggerPeriodTitle, 1, 250);
		return message;
	}	
	
	@Override
	public double getMax(int start, int end) {
		// Takes the larger magnitude of the inherited max and min. A range of -0.003 to 0.002
		// becomes -0.003 to 0.003, which keeps zero centred.
		return Math.max(super.getMax(start, end), -super.getMin(start, end));
	}
	
	@Override
	public double getMin(int start, int end) {
		return -Math.max(super.getMax(start, end), -super.getMin(start, end));
	}
	
	@Override
	public void passInContext(Context context) {
		bufferConfig[1].colour = ContextColors.getColor(context, R.color.default_overlay_2);
		bufferConfig[2].colour = ContextColors.getColor(context, R.color.default_overlay_3);
		bufferConfig[3].colour = ContextColors.getColor(context, R.color.default_overlay_1);
		bufferConfig[4].colour = ContextColors.getColor(context, R.color.default_overlay_4);
	}
}
