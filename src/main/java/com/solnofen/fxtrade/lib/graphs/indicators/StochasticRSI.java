/*
 * Computes a stochastic oscillator of a per-candle RSI and a simple moving average of that
 * oscillator, drawing only the average, in its own window. Calculate walks the candles and hands
 * each candle's close-minus-open difference to fillBuffers. fillBuffers updates the shared average
 * gain and loss fields, derives a rounded RSI, then %K and its SMA. The averages are also saved
 * per bar in buffers 2 and 3, so a later call with prev_calculated above zero can restore them
 * from the last finished bar and continue.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

/**
 * StochasticRSI indicator.
 * This version of StochRSI shows an SMA line of %K.
 *
 */
public class StochasticRSI extends Indicator {

	private static final long serialVersionUID = -4304119828547785328L;
	private int period = 14;
	private static final String periodTitle = "Period";
	private static final String smaPeriodTitle = "SMA Period";
	private int smaPeriod = 3;
	private double avgGain = 0;
	private double avgLoss = 0;
	private double rs;
	private double currentGain = 0;
	private double currentLoss = 0;

	public StochasticRSI() {
		super(5);
		settings.addDefaultPeriodSetting(periodTitle);
		window = IndicatorWindow.SEPARATE;
		bufferConfig[0].drawType = BufferConfig.DrawType.NONE;
		// StochasticRSI %K
		bufferConfig[1].drawType = BufferConfig.DrawType.NONE;
		// Average Gain
		bufferConfig[2].drawType = BufferConfig.DrawType.NONE;
		// Average Loss
		bufferConfig[3].drawType = BufferConfig.DrawType.NONE;
		// SMA
		bufferConfig[4].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[4].title = "StochRSI SMA";
	}

	private void fillBuffers(double diff, int offset, int startPos) {
		currentGain = Math.max(0, diff);
		currentLoss = Math.min(0, diff) * -1;
		
		// During warm-up startPos is the bar index, so this is a plain running mean; afterwards it
		// is period, e.g. period 14, previous average 2 and gain 4 give (2*13+4)/14 ≈ 2.14.
		avgGain = ((avgGain * (startPos-1)) + currentGain) / startPos;
		avgLoss = ((avgLoss * (startPos-1)) + currentLoss) / startPos;
		
		if (avgLoss != 0 && avgGain != -avgLoss) {
			// With gains but no losses RSI reads 100; with neither, rs is set to 1, so RSI reads 50.
			rs = avgGain / avgLoss;
		} else if (avgGain > 0) {
			rs = Double.POSITIVE_INFINITY;
		} else {
			rs = 1;
		}
		
		double rsiValue = 100 - (100 / (1 + rs));
		// Rounds to two decimals, e.g. 66.666 becomes 6667/100 = 66.67.
		rsiValue = (double) Math.round(rsiValue * 100) / 100;
		buffer[0][offset] = rsiValue;
		// %K places the current RSI between the lowest and highest RSI of the last period bars,
		// from 0 at the low to 1 at the high; a flat window gives 0.5.
		if (offset >= period - 1) {
			// StochRSI K
			double low = Indicators.lowest(buffer[0], offset - (period - 1), offset + 1);
			double high = Indicators.highest(buffer[0], offset - (period - 1), offset + 1);
			if (high != low) {
				buffer[1][offset] = (rsiValue - low) / (high - low);
			} else {
				buffer[1][offset] = 0.5;
			}

			// SMA
		    double sum = 0;
		    for (int i = 0; i < smaPeriod; i++) {
		    	if (i < period)
		    		sum += buffer[1][offset - i];
		    }
			buffer[4][offset] = sum / smaPeriod;
		}
		else {
			// Too few RSI values for a full window, so %K and its SMA hold the midpoint 0.5.
			buffer[1][offset] = 0.5;
			buffer[4][offset] = 0.5;
		}

		// Avg Gain and Loss
		buffer[2][offset] = avgGain;
		buffer[3][offset] = avgLoss;
	}
	private void reset() {
		avgGain = 0;
		avgLoss = 0;
	}
	private void restore(int pos) {
		// Reloads the averages saved for the last calculated bar so an incremental run continues
		// the same smoothing.
		avgGain = buffer[2][pos];
		avgLoss = buffer[3][pos];
	}
	@Override
	public int Calculate(int rates_total, int prev_calculated, List<Candle> candleArray) {
		period = settings.getInt(periodTitle);
		currentGain = 0;
		currentLoss = 0;
		int i = prev_calculated;
		if (prev_calculated == 0) {
			reset();
		} else {
			restore(i-1);
		}
		// While fewer than period bars are done, bars 1 to period are rebuilt with a growing
		// divisor, stopping early when fewer candles exist.
		if (i < period) {
			for (int j = 1; j <= period; j++) {
				// Make sure we have enough data
				if (j >= rates_total)
					break;
				
				double diff = candleArray.get(j).getMidClose() - candleArray.get(j).getMidOpen();				
				fillBuffers(diff, j, j);
			}
			
			if (buffer[0].length > 0) {
				// Bar 0 is never computed, so it copies bar 1's RSI and %K.
				buffer[0][0] = buffer[0][1];
				buffer[1][0] = buffer[1][1];
			}
			
			i = period + 1;
		}
		while (i < rates_total) {
			double diff = candleArray.get(i).getMidClose() - candleArray.get(i).getMidOpen();	
			fillBuffers(diff, i, period);

			i++;
		}
		return (rates_total);
	}
	@Override
	public double getMax(int rates_total, int prev_calculated) {
		// %K and its SMA lie between 0 and 1, so the scale is fixed to that range.
		return 1;
	}
	@Override
	public double getMin(int rates_total, int prev_calculated) {
		return 0;
	}
}
