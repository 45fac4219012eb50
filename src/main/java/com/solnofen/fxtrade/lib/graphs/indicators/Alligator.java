/*
 * Draws three smoothed moving averages of the median price on the main chart, with the jaw, teeth
 * and lip periods and shifts held as settings. Calculate fills the buffers in the order jaw,
 * teeth, lip with Indicators.fillSmma. As soon as one fill fails it returns start unchanged,
 * leaving the later buffers unfilled for that call. The shifts never enter Calculate; configure
 * copies them into each buffer's drawing config.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class Alligator extends Indicator {
	private static final long serialVersionUID = 193681489972716826L;

	//buffers
	// 0 - jaw
	// 1 - teeth
	// 2 - lip
	
	static final String jawPeriod = "Jaw Period";
	static final String teethPeriod = "Teeth Period";
	static final String lipPeriod = "Lip Period";
	
	static final String jawShift = "Jaw Shift";
	static final String teethShift = "Teeth Shift";
	static final String lipShift = "Lip Shift";
	
	static final int DEFAULT_JAW_PERIOD = 13;
	static final int DEFAULT_TEETH_PERIOD = 8;
	static final int DEFAULT_LIP_PERIOD = 5;
	
	static final int DEFAULT_JAW_SHIFT = 8;
	static final int DEFAULT_TEETH_SHIFT = 5;
	static final int DEFAULT_LIP_SHIFT = 3;
	
	public Alligator() {
		super(3);
		
		this.settings.addDefaultPeriodSetting(jawPeriod, DEFAULT_JAW_PERIOD);
		this.settings.addDefaultPeriodSetting(jawShift, DEFAULT_JAW_SHIFT);
		this.settings.addDefaultPeriodSetting(teethPeriod, DEFAULT_TEETH_PERIOD);
		this.settings.addDefaultPeriodSetting(teethShift, DEFAULT_TEETH_SHIFT);
		this.settings.addDefaultPeriodSetting(lipPeriod, DEFAULT_LIP_PERIOD);
		this.settings.addDefaultPeriodSetting(lipShift, DEFAULT_LIP_SHIFT);
		
		// Each pair is passed shorter first, then longer, matching the defaults: lip 5 below teeth
		// 8 below jaw 13, and shifts 3, 5 and 8.
		this.settings.forceLessThan(teethPeriod, jawPeriod);
		this.settings.forceLessThan(lipPeriod, teethPeriod);
		this.settings.forceLessThan(teethShift, jawShift);
		this.settings.forceLessThan(lipShift, teethShift);
		
		this.bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		this.bufferConfig[0].title = "Jaw";
		this.bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		this.bufferConfig[1].title = "Teeth";
		this.bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		this.bufferConfig[2].title = "Lip";
		
		this.window = IndicatorWindow.MAIN;
	}

	@Override
	public int Calculate(int size, int start, List<Candle> candles) {
		int period = this.settings.getInt(jawPeriod);
		if (!Indicators.fillSmma(candles, period, start, size, this.buffer[0], AppliedPrice.PRICE_MEDIAN))
			return start;

		int period2 = this.settings.getInt(teethPeriod);
		if (!Indicators.fillSmma(candles, period2, start, size, this.buffer[1],
				AppliedPrice.PRICE_MEDIAN))
			return start;
		
		int period3 = this.settings.getInt(lipPeriod);
		if (!Indicators.fillSmma(candles, period3, start, size, this.buffer[2],
				AppliedPrice.PRICE_MEDIAN))
			return start;
		
		return size;
	}

	@Override
	public void configure() {
		// Shifts reach the buffers only here, so a changed shift setting needs configure to run
		// rather than a new Calculate pass.
		this.bufferConfig[0].shift = this.settings.getInt(jawShift);
		this.bufferConfig[1].shift = this.settings.getInt(teethShift);
		this.bufferConfig[2].shift = this.settings.getInt(lipShift);
	}

}
