/*
 * Computes the Commodity Channel Index from typical prices. Buffer 0 holds the typical-price SMA,
 * buffer 1 the CCI line, and buffers 2 to 4 the constant overbought, oversold and middle levels.
 * Buffers 5 and 6 feed the filling, which takes its colours from the overbought and oversold
 * lines. Each pass re-derives those colours, then fills buffer 0 through the shared helper before
 * the per-row loop reads it.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;
import android.graphics.Color;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class CCI extends Indicator {

	private static final long serialVersionUID = -8761717963224606199L;

	static final String periodTitle = "Period";
	static final String overboughtTitle = "Overbought Threshold";
	static final String oversoldTitle = "Oversold Threshold Negative";
	
	public CCI() {
		// Seven buffers are allocated, but only buffers 0 to 5 get a draw type here. Buffer 6 gets
		// only a colour in Calculate.
		super(7);

		settings.addInt(periodTitle, 14, 3, 200);
		settings.addInt(overboughtTitle, 100, 3, 200);
		// The oversold setting holds a positive magnitude, which Calculate negates.
		settings.addInt(oversoldTitle, 100, 3, 200);

		bufferConfig[0].drawType = BufferConfig.DrawType.NONE;
				
		bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[3].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[4].drawType = BufferConfig.DrawType.LINE;
		
		bufferConfig[5].drawType = BufferConfig.DrawType.FILLING;
		
		bufferConfig[1].title = "CCI Line";
		bufferConfig[2].title = "Overbought";
		bufferConfig[3].title = "Oversold";
		bufferConfig[4].title = "Middle";
		
		window = IndicatorWindow.SEPARATE;
	}

	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		// The fill colours copy the red, green and blue of the overbought and oversold lines at
		// alpha 85 of 255. Doing this on every pass keeps them in step when a line colour changes.
		int argb  = bufferConfig[2].colour;
		int red = Color.red(argb);
		int green = Color.green(argb);
		int blue = Color.blue(argb);

		
		bufferConfig[5].colour = Color.argb(85, red, green, blue);
		
		argb = bufferConfig[3].colour;
		red = Color.red(argb);
		green = Color.green(argb);
		blue = Color.blue(argb);

		bufferConfig[6].colour = Color.argb(85, red, green, blue);
	
		int period = settings.getInt(periodTitle);
		int overbought = settings.getInt(overboughtTitle);
		int oversold = -settings.getInt(oversoldTitle);
		// With the defaults of 100 and 100, oversold becomes -100 and the middle line sits at 0.
		int middle = (overbought + oversold) / 2;
		
		if (!Indicators.fillSma(candles, period, startIndex, calcSize,
				buffer[0], AppliedPrice.PRICE_TYPICAL)) {
			return startIndex;
		}
		
		double avePrice = 0;
		
		while (startIndex < calcSize) {
			buffer[1][startIndex] = 0;
			buffer[2][startIndex] = overbought;
			buffer[3][startIndex] = oversold;
			buffer[4][startIndex] = middle;
			buffer[5][startIndex] = 0;
			
			int indexStart = startIndex < period ? 0 : startIndex - period + 1; // if startIndex < period, then indexStart = 0, else indexStart = startIndex - period + 1
			
			for (int i = indexStart; i <= startIndex; i++ ) {
				// Sums each typical price's absolute distance from the current row's SMA, over at
				// most `period` rows ending at `startIndex`.
				buffer[1][startIndex] = buffer[1][startIndex] + Math.abs(buffer[0][startIndex] - candles.get(i).getTypicalPrice());
			}
			
			// When every distance is zero the CCI stays 0, buffer 5 stays 0 and buffer 6 is left
			// as it was.
			if (buffer[1][startIndex] != 0) {				
				avePrice =	candles.get(startIndex).getTypicalPrice() - buffer[0][startIndex];
			
				// CCI is (typical − SMA) / (0.015 × mean deviation). A deviation sum of 0.028 over
				// period 14 gives a mean of 0.002. Multiplied by 0.015 that is 0.00003, so a
				// typical price 0.003 above the SMA yields 100.
				buffer[1][startIndex] = avePrice / ((buffer[1][startIndex] / period) * 0.015);
			
				// Buffer 6 always takes the raw CCI. Buffer 5 is clamped to the threshold it
				// crossed, so the two buffers differ only where the CCI leaves the
				// overbought-to-oversold band.
				if (buffer[1][startIndex] > overbought) { //if CCI is > overbought, then CCI = overbought
					buffer[5][startIndex] = overbought;
					buffer[6][startIndex] = buffer[1][startIndex];
				} else {
					if (buffer[1][startIndex] < oversold) { //if CCI is < oversold, then CCI = oversold
						buffer[5][startIndex] = oversold;
						buffer[6][startIndex] = buffer[1][startIndex];
					} else {
						buffer[5][startIndex] = buffer[1][startIndex];
						buffer[6][startIndex] = buffer[1][startIndex];
					}
				}
			}
			
			startIndex++;
		}
		
		return calcSize;
	}
	
	@Override
	public String validate(Context context, Map<String, Object> documentValues) {
		return testIntRange(context, documentValues, periodTitle, 2, 250);
	}
}
