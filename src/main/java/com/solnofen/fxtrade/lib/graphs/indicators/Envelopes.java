/*
 * Draws envelope bands a fixed percentage above and below a close-price SMA. The SMA sits in
 * hidden buffer 2, and the two bands are buffers 0 and 1, placed in the main window rather than a
 * separate one.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class Envelopes extends Indicator {
	
	private static final long serialVersionUID = 8663530394880184735L;
	
	static final String defaultPeriod = "Period";
	static final String defaultDeviation = "Deviation";
	static final double DEFAULT_DEVIATION = 0.1;
	
	public Envelopes() {
		super(3);

		settings.addDefaultPeriodSetting(defaultPeriod);
		// The deviation is entered in percent, from 0.01 to 1, with a default of 0.1.
		settings.addDouble(defaultDeviation, DEFAULT_DEVIATION, 0.01, 1);

		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].title = "Upper Band";
		
		bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[1].title = "Lower Band";
		
		bufferConfig[2].drawType = BufferConfig.DrawType.NONE;
		
		window = IndicatorWindow.MAIN;
	}
	
	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period = settings.getInt(defaultPeriod);
        // The percentage becomes a fraction here. A setting of 0.1 gives 0.001, so an SMA of
        // 1.2000 has bands at 1.2012 and 1.1988.
        double deviation = settings.getDouble(defaultDeviation)*0.01;
		
        // Returns `startIndex` when the SMA fails, so the band loop never reads unfilled rows.
        if (!Indicators.fillSma(candles, period, startIndex, calcSize, buffer[2], AppliedPrice.PRICE_CLOSE)) {
		    return startIndex;
		}
		
        while (startIndex < calcSize) {
            buffer[0][startIndex] = buffer[2][startIndex] * (1.0 + deviation);
            buffer[1][startIndex] = buffer[2][startIndex] * (1.0 - deviation);
            startIndex++;
        }
                
        return calcSize;
	}

}
