/*
 * Marks upward and downward fractals. A bar's mid high is stored in buffer 0 when it is strictly
 * above the highs of the two bars on each side, and its mid low is stored in buffer 1 when it is
 * strictly below their lows. Every other bar gets 0.0.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig.DrawType;
import com.solnofen.fxtrade.lib.graphs.BufferConfig.LineStyle;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class Fractals extends Indicator {
	private static final long serialVersionUID = 8714339691886930049L;

	public Fractals() {
		super(2);
		
		bufferConfig[0].drawType = DrawType.ARROW;
		bufferConfig[0].lineStyle = LineStyle.ARROWUP;
		bufferConfig[0].title = "Upward Fractal";
		
		bufferConfig[1].drawType = DrawType.ARROW;
		bufferConfig[1].lineStyle = LineStyle.ARROWDOWN;
		bufferConfig[1].title = "Downward Fractal";
	}
	
	@Override
	public int Calculate(int end, int start, List<Candle> rates) {
		// Clamping start to 2 keeps i - 2 in range, so bars 0 and 1 are never written by the loop.
		start = Math.max(start, 2);
		for(int i = start; i < end - 2; i++) {
			double high = rates.get(i).getMidHigh();
			double low = rates.get(i).getMidLow();
			
			Candle before1 = rates.get(i - 1); 
			Candle before2 = rates.get(i - 2); 
			Candle after1 = rates.get(i + 1); 
			Candle after2 = rates.get(i + 2); 
			
			// The comparisons are strict, so a tie with any neighbour, such as two equal highs,
			// gives no fractal.
			if( high > before2.getMidHigh() && high > before1.getMidHigh() && high > after1.getMidHigh() && high > after2.getMidHigh() )
				buffer[0][i] = high;
			else
				buffer[0][i] = 0.0;
			
			if( low < before2.getMidLow() && low < before1.getMidLow() && low < after1.getMidLow() && low < after2.getMidLow() )
				buffer[1][i] = low;
			else
				buffer[1][i] = 0.0;
		}
		
		// Blank out last values.  The fractal algorithm requires 2 values ahead of the current one.
		if( end > 2 ) {
			buffer[0][end - 2] = 0.0;
			buffer[0][end - 1] = 0.0;
			
			buffer[1][end - 2] = 0.0;
			buffer[1][end - 1] = 0.0;
		}
		
		// end - 2 is the first bar this call could not decide. With end = 10, bars 8 and 9 stay
		// blank.
		return end - 2;
	}
}
