/*
 * Draws classic pivot levels for each candle from the previous candle's ask high, bid low and mid
 * close; candle 0 uses its own values.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class PivotPoints extends Indicator {

	private static final long serialVersionUID = 1672220434980870548L;

	 public PivotPoints(){
		 super(5);
		 bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[0].title = "Resistance two line";

		 bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[1].title = "Resistance one line";

		 bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[2].title = "Pivot line";

		 bufferConfig[3].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[3].title = "Support one line";

		 bufferConfig[4].drawType = BufferConfig.DrawType.LINE;
		 bufferConfig[4].title = "Support two line";

	 }

	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> candles) {
		// Loop and create indicator graph buffer
		 for (int i = startingCandle; i < numberCandles; i++){
			 int previous = i == 0 ? 0 : i - 1;

			 double high = candles.get(previous).getAskHigh();
			 double low = candles.get(previous).getBidLow();
			 double close = candles.get(previous).getMidClose();
			 // The pivot is written first because the other four levels derive from buffer[2][i].
			 // With high 1.30, low 1.20 and close 1.25, the pivot is 1.25, R2 is 0.10 + 1.25 =
			 // 1.35, R1 is 2.50 - 1.20 = 1.30, S1 is 1.20 and S2 is 1.15.
			 buffer[2][i] = (high + low + close) / 3;
			 buffer[0][i] = (high - low) + buffer[2][i];
			 buffer[1][i] = buffer[2][i] * 2 - low;
			 buffer[3][i] = buffer[2][i] * 2 - high;
			 buffer[4][i] = buffer[2][i] - (high - low);
		 }
		 return numberCandles;
	}
}
