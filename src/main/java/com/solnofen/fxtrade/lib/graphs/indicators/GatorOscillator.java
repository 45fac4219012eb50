/*
 * Builds a gator histogram in a separate window from three smoothed averages of the median price:
 * jaw, teeth and lip, held in buffers 0 to 2 and not drawn. Buffers 3 and 4 split the absolute
 * jaw–teeth gap into falling and rising bars. Buffers 5 and 6 do the same for the negated
 * teeth–lip gap. Calculate fills the averages first because the histogram loop reads them.
 * configure shifts the histograms by the teeth and lip shifts, and passInContext colours the
 * falling and rising bars.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.graphs.BufferConfig.DrawType;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

import unnamed.ContextColors;

public class GatorOscillator extends Indicator {
	private static final long serialVersionUID = 4968966343473233624L;
	static final String jawPeriod 	= "Jaw Period";
	static final String jawShift 	= "Jaw Shift";
	static final String teethPeriod = "Teeth Period";
	static final String teethShift 	= "Teeth Shift";
	static final String lipPeriod	= "Lip Period";
	static final String lipShift 	= "Lip Shift";

	static final int DEFAULT_JAW_PERIOD 	= 13;
	static final int DEFAULT_JAW_SHIFT		= 8; 
	static final int DEFAULT_TEETH_PERIOD 	= 8;
	static final int DEFAULT_TEETH_SHIFT 	= 5;
	static final int DEFAULT_LIP_PERIOD		= 5;
	static final int DEFAULT_LIP_SHIFT 		= 3;

	public GatorOscillator() {
		super(7);
		
		settings.addDefaultPeriodSetting(jawPeriod, DEFAULT_JAW_PERIOD);
		settings.addDefaultPeriodSetting(jawShift, DEFAULT_JAW_SHIFT);
		settings.addDefaultPeriodSetting(teethPeriod, DEFAULT_TEETH_PERIOD);
		settings.addDefaultPeriodSetting(teethShift, DEFAULT_TEETH_SHIFT);
		settings.addDefaultPeriodSetting(lipPeriod, DEFAULT_LIP_PERIOD);
		settings.addDefaultPeriodSetting(lipShift, DEFAULT_LIP_SHIFT);
		settings.forceLessThan(teethPeriod, jawPeriod);
		settings.forceLessThan(lipPeriod, teethPeriod);
		settings.forceLessThan(teethShift, jawShift);
		settings.forceLessThan(lipShift, teethShift);
				
		bufferConfig[0].drawType = DrawType.NONE;
		bufferConfig[0].title = "Jaw";
		
		bufferConfig[1].drawType = DrawType.NONE;
		bufferConfig[1].title = "Teeth";
		
		bufferConfig[2].drawType = DrawType.NONE;
		bufferConfig[2].title = "Lip";
		
		bufferConfig[3].drawType = DrawType.HISTOGRAM;
		bufferConfig[3].title = "JawTeeth Falling";

		bufferConfig[4].drawType = DrawType.HISTOGRAM;
		bufferConfig[4].title = "JawTeeth Rising";
			
		bufferConfig[5].drawType = DrawType.HISTOGRAM;
		bufferConfig[5].title = "LipTeeth Falling";
		
		bufferConfig[6].drawType = DrawType.HISTOGRAM;
		bufferConfig[6].title = "LipTeeth Rising";
		
		window = IndicatorWindow.SEPARATE;
	}	

	@Override
	public int Calculate(int end, int start, List<Candle> rates) {
		
		int jP = settings.getInt(jawPeriod);
		int jS = settings.getInt(jawShift);
		int tP = settings.getInt(teethPeriod);
		int tS = settings.getInt(teethShift);
		int lP = settings.getInt(lipPeriod);
		int lS = settings.getInt(lipShift);
		
		// These are the shift differences. With the defaults, jT = 8 - 5 = 3 and tL = 5 - 3 = 2.
		int jT = jS - tS;
		int tL = tS - lS;
		
		if( !Indicators.fillSmma(rates, jP, start, end, buffer[0], AppliedPrice.PRICE_MEDIAN) )
			return start;
		if( !Indicators.fillSmma(rates, tP, start, end, buffer[1], AppliedPrice.PRICE_MEDIAN) )
			return start;
		if( !Indicators.fillSmma(rates, lP, start, end, buffer[2], AppliedPrice.PRICE_MEDIAN) )
			return start;
		
		// Bars before jP + jT (16 with the defaults) or tP + tL (10) get zero bars, which also
		// keeps the i - jT, i - tL and i - 1 reads in range.
		for(int i = start; i < end; i++) {
			// positive histogram -> jaw, teeth
			// negative histogram -> teeth, lip
			if(i < jP + jT)
				buffer[3][i] = buffer[4][i] = 0.0;
			else {
				
				// Reading the jaw jT bars back lines it up with the teeth as if each were shifted
				// by its own setting. With the defaults, the jaw from bar i - 3 meets the teeth at
				// bar i.
				double diff    = Math.abs(buffer[0][i - jT] - buffer[1][i]);
				// Every branch leaves at least one of buffers 3 and 4 at zero, so their sum is the
				// previous gap.
				double lastSum =  buffer[3][i - 1] +  buffer[4][i - 1];
				// A wider gap than the last bar goes to the rising buffer and a narrower one to
				// the falling buffer. An equal gap repeats the previous split. For example, a last
				// gap of 0.002 followed by 0.003 puts 0.003 in buffer 4.
				if(diff > lastSum) {
					buffer[3][i] = 0.0;
					buffer[4][i] = diff;
				}
				else if(diff < lastSum) {
					buffer[3][i] = diff;
					buffer[4][i] = 0.0;
				}
				else{
					buffer[3][i] = buffer[3][i - 1];
					buffer[4][i] = buffer[4][i - 1];
				}
			}
			if(i < tP + tL)
				buffer[5][i] = buffer[6][i] = 0.0;
			else {
				
				double diff    = Math.abs(buffer[1][i - tL] - buffer[2][i]);
				// The lower histogram stores negative values, so negating their sum recovers the
				// previous positive gap before the comparison.
				double lastSum = -buffer[5][i - 1] - buffer[6][i - 1];
				if(diff > lastSum) {
					buffer[5][i] = 0.0;
					buffer[6][i] = -diff;
				}
				else if(diff < lastSum) {
					buffer[5][i] = -diff;
					buffer[6][i] = 0.0;
				}
				else{
					buffer[5][i] = buffer[5][i - 1];
					buffer[6][i] = buffer[6][i - 1];
				}
			}			
		}
		return end;
	}

	@Override
	public void configure() {

		// Both jaw–teeth buffers move with the teeth shift and both teeth–lip buffers with the lip
		// shift. Calculate aligns the jaw and teeth values to match these shifts.
		int tS = settings.getInt(teethShift);
		int lS = settings.getInt(lipShift);
		
		bufferConfig[3].shift = tS;
		bufferConfig[4].shift = tS;
		bufferConfig[5].shift = lS;
		bufferConfig[6].shift = lS;
	}

	@Override
	public void passInContext(Context context) {
		super.passInContext(context);
		
		// Falling and rising histogram bars use the candle fall/rise colours
		
		bufferConfig[3].colour = ContextColors.getColor(context, R.color.candle_fall);
		bufferConfig[4].colour = ContextColors.getColor(context, R.color.candle_rise);
		bufferConfig[5].colour = ContextColors.getColor(context, R.color.candle_fall);
		bufferConfig[6].colour = ContextColors.getColor(context, R.color.candle_rise);
	}
}
