/*
 * Computes the Chande Momentum Oscillator. Buffers 1 and 2 hold each row's rise and fall in mid
 * close, and buffers 3 and 4 keep their running sums over `period` rows. Buffer 0 plots the scaled
 * balance of those sums from -100 to 100. Each later row's sums are built from the previous row's
 * stored sums, so rows must be computed in order.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class CMO extends Indicator {

	static final String periodTitle = "Period";
	private static final long serialVersionUID = 1163876664716371515L;
	
	public CMO() {
		super(5);
		
		settings.addDefaultPeriodSetting(periodTitle);
		
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].title = "CMO";
		
		bufferConfig[1].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[2].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[3].drawType = BufferConfig.DrawType.NONE;
		bufferConfig[4].drawType = BufferConfig.DrawType.NONE;
		
		window = IndicatorWindow.SEPARATE;
	}

	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		int period = settings.getInt(periodTitle);
		double sUpParam = 0;
		double sDownParam = 0;
		
		// Row 0 has no earlier close to compare with.
		if (startIndex <= 0) {
			startIndex = 1;
		}
		
		while (startIndex < calcSize) {
			
			double i = candles.get(startIndex).getMidClose() - candles.get(startIndex - 1).getMidClose();

			if (i > 0) {
				buffer[1][startIndex] = i;
				buffer[2][startIndex] = 0.0;
			} else {
				buffer[1][startIndex] = 0.0;
				buffer[2][startIndex] = -i;
			}
			if (startIndex >= period) {
				// At the first full row the sums are built directly from rows 1 to `period`.
				if (startIndex == period) {
					sUpParam = 0.0;
					sDownParam = 0.0;
					
					for (int j = period; j > 0; j--) {
						sUpParam += buffer[1][j];
						sDownParam += buffer[2][j];
					}
					
					buffer[3][startIndex] = sUpParam;
					buffer[4][startIndex] = sDownParam;
				} else {
					// Rolls the window forward by one row. At row 15 with period 14, the sums for
					// rows 1 to 14 gain row 15 and drop row 1.
					sUpParam = buffer[3][startIndex - 1] + buffer[1][startIndex]	- buffer[1][startIndex - period];
					sDownParam = buffer[4][startIndex - 1] + buffer[2][startIndex]	- buffer[2][startIndex - period];
					
					buffer[3][startIndex] = sUpParam;
					buffer[4][startIndex] = sDownParam;
				}

				// With rises of 0.06 and falls of 0.02, the CMO is 0.04 / 0.08 × 100 = 50. With no
				// movement at all it plots 0.
				buffer[0][startIndex] = (sUpParam + sDownParam) == 0.0 ? 0.0 : (sUpParam - sDownParam) / (sUpParam + sDownParam) * 100.0;
			} else {
				// Rows before the window fills keep zero sums and plot 0.
				buffer[3][startIndex] = 0.0;
				buffer[4][startIndex] = 0.0;
					
				buffer[0][startIndex] = 0.0;
			}
			
			startIndex++;
		}		
	
		return calcSize;
	}

}
