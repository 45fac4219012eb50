/*
 * Computes a relative vigor index from mid prices. For each row, buffers 0 and 1 hold a 1-2-2-1
 * weighted average of close minus open and of high minus low over that candle and the three before
 * it. Buffers 2 and 3 keep running sums of those over period rows, buffer 4 is their ratio, and
 * buffer 5 is a 1-2-2-1 weighted signal of buffer 4. Only the last two are drawn.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class RVI extends Indicator {
	static final String periodTitle = "Period";
	static final int DEFAULT_PERIOD = 10;
	private static final long serialVersionUID = 3103325576082668193L;
	
	public RVI() {
		super(6);
		settings.addDefaultPeriodSetting(periodTitle, DEFAULT_PERIOD);
		bufferConfig[0].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[1].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[2].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[3].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[4].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[4].title = "RVI";
		bufferConfig[5].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[5].title = "Signal";
		this.window = IndicatorWindow.SEPARATE;
	}
	
	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period = settings.getInt(periodTitle);
		// Each row reads three earlier candles, so rows 0 to 2 are never computed.
		if (startIndex <= 2) startIndex = 3;
		for (int i = startIndex; i < calcSize; i++) {
			Candle c0 = candles.get(i);
			Candle c1 = candles.get(i-1);
			Candle c2 = candles.get(i-2);
			Candle c3 = candles.get(i-3);
			buffer[0][i] = (
					(c0.getMidClose() - c0.getMidOpen()) +
					2*(c1.getMidClose() - c1.getMidOpen()) +
					2*(c2.getMidClose() - c2.getMidOpen()) +
					(c3.getMidClose() - c3.getMidOpen())
					) / 6.0;
			buffer[1][i] = (
					(c0.getMidHigh() - c0.getMidLow()) +
					2*(c1.getMidHigh() - c1.getMidLow()) +
					2*(c2.getMidHigh() - c2.getMidLow()) +
					(c3.getMidHigh() - c3.getMidLow())
					) / 6.0;
			if (i > period + 2) {
				// The first full sum is built at row period + 3 by adding period weighted rows.
				// With period 10 that is row 13, over rows 4 to 13.
				if (i == period + 3) {
					buffer[2][i] = 0.0;
					buffer[3][i] = 0.0;
					for (int shift = i; shift > i - period; shift--) {
						buffer[2][i] += buffer[0][shift];
						buffer[3][i] += buffer[1][shift];
					}
				} else {
					// Later rows slide the window: add the newest weighted value and drop the one
					// period rows back. This reads row i - 1's sum, so a pass must follow one that
					// filled that row.
					buffer[2][i] = buffer[2][i - 1] + buffer[0][i] - buffer[0][i - period];
					buffer[3][i] = buffer[3][i - 1] + buffer[1][i] - buffer[1][i - period];
				}
				buffer[4][i] = buffer[2][i] / buffer[3][i];
				// The signal weights the current and three previous RVI values by 1, 2, 2, 1 and
				// divides by their total of 6.
				buffer[5][i] = (buffer[4][i] + 2 * buffer[4][i - 1] + 2 * buffer[4][i - 2] + buffer[4][i - 3]) / 6.0; 
			} else {
				buffer[2][i] = buffer[3][i] = buffer[4][i] = buffer[5][i] = 0.0;
			}
		}
		return calcSize;
	}
}
