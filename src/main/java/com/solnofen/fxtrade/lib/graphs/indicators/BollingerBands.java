/*
 * Draws Bollinger Bands on three buffers: upper (0), middle (1) and lower (2). The middle line is
 * a rolling mean of the mid close, and the bands sit `multiple` population standard deviations of
 * the same window above and below it.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class BollingerBands extends Indicator {

	static final String periodTitle = "Period";
	static final String stddevTitle = "Standard Deviation";
	private static final long serialVersionUID = -7021364938344563851L;
	
	public BollingerBands() {
		super(3);
		
		// The period runs from 2 to 200 with a default of 14, and the band width runs from 0 to 4
		// deviations with a default of 2. The seek values list the steps the deviation setting
		// offers.
		settings.addInt(periodTitle, 14, 2, 200);
		settings.addDouble(stddevTitle, 2, 0, 4);
		settings.setSeekValues(
				stddevTitle, 
				new double[] { 0.25, 0.33, 0.5, 0.66, 0.75, 1.00, 1.25, 1.33, 1.5, 
						1.66, 1.75, 2.00, 2.25, 2.33, 2.5, 2.66, 2.75, 3.00, 3.25, 
						3.33, 3.5, 3.66, 3.75, 4.00 });
		
		bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[1].title = "Mid";
		
		bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[2].title = "Lower Line";
		
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].title = "Upper Line";
	}

	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		double sum = 0;
		int period = settings.getInt(periodTitle);
		double multiple = settings.getDouble(stddevTitle);
		int row, i;
		// The sum is seeded with the up to `period` closes just before `startIndex`. With
		// startIndex 20 and period 14 it sums rows 6 to 19 and `size` is 14. With startIndex 5 it
		// sums rows 0 to 4 and `size` is 5, so the window keeps growing until it holds `period`
		// closes.
		int start = startIndex > period ? startIndex - period : 0;
		int size = startIndex > period ? period : startIndex;
		
		for (row = start; row < startIndex; row++) {
			sum += candles.get(row).getMidClose();
		}

		for (row = startIndex; row < calcSize; row++) {
			sum += candles.get(row).getMidClose();
            // Once the window is full, the close `size` rows back drops out, so `sum` always
            // covers exactly `size` closes ending at row.
            if (size < period) {
                size++;
            } else {
                sum -= candles.get(row-size).getMidClose();
            }
            buffer[1][row] = sum / size; // middle line
            
            double std_dev = 0;
            double deviation = 0;
            
            // Walks the same `size` closes back from `row` and sums their squared distance from
            // the new mean. Dividing by `size`, not `size - 1`, gives the population deviation.
            for (i = row; i > row - size; i--) {
            	deviation = (candles.get(i).getMidClose() - buffer[1][row]);
            	std_dev += deviation * deviation;
            }
            std_dev = Math.sqrt(std_dev/size) * multiple;

            buffer[2][row] = buffer[1][row] - std_dev;   // Lower line
            buffer[0][row] = buffer[1][row] + std_dev;   // Upper line
		}
		return calcSize;
	}
}
