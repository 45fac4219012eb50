/*
 * Computes a directional movement index from candles: up moves come from ask highs, down moves
 * from bid lows, and each bar's range comes from Indicators.trueRange. Calculate sums these values
 * over the first period bars and then smooths them bar by bar. It keeps the running values in the
 * hidden buffers 3 to 6, and each bar reads its state from the bar before it, so bars must be
 * computed in ascending order with the buffers kept between calls.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class ADX extends Indicator {
	private static final long serialVersionUID = 2022862515702864642L;

	static final String periodTitle = "Period";
	
	// buffers:
	// 0 - +di
	// 1 - main
	// 2 - -di
	// 3 - +dm
	// 4 - -dm
	// 5 - true range
	// 6 - last dx
	
	public ADX() {
		super(7);
		window = IndicatorWindow.SEPARATE;
		
		this.settings.addDefaultPeriodSetting(periodTitle);
		
		this.bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		this.bufferConfig[0].title = "Positive Line";
		this.bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		this.bufferConfig[1].title = "Main Line";
		this.bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		this.bufferConfig[2].title = "Negative Line";
		
		this.bufferConfig[3].drawType = BufferConfig.DrawType.NONE;
		this.bufferConfig[4].drawType = BufferConfig.DrawType.NONE;
		this.bufferConfig[5].drawType = BufferConfig.DrawType.NONE;
		this.bufferConfig[6].drawType = BufferConfig.DrawType.NONE;
	}

	private void setBars(int i, double diPos, double main, double diNeg,
			double pos, double neg, double tr, double dx) {
		this.buffer[0][i] = diPos;
		this.buffer[1][i] = main;
		this.buffer[2][i] = diNeg;
		this.buffer[3][i] = pos;
		this.buffer[4][i] = neg;
		this.buffer[5][i] = tr;
		this.buffer[6][i] = dx;
	}

	@Override
	public int Calculate(int sampleSize, int startIndex, List<Candle> candles) {
		int period = this.settings.getInt(periodTitle);
		// Resuming inside the warm-up would read half-built sums from buffers 3 to 5, so the whole
		// warm-up is redone. It starts at bar 1 because each bar needs its predecessor.
		if (startIndex <= period) {
			startIndex = 1;
		}
		for (int i = startIndex; i < sampleSize; i++) {
			int prev = i - 1;
			Candle prevCandle = candles.get(prev);
			Candle curCandle = candles.get(i);
			
			double upMove = curCandle.getAskHigh() - prevCandle.getAskHigh();
			double downMove = prevCandle.getBidLow() - curCandle.getBidLow();
			double pos = getBufferValue(this.buffer[3][prev]);
			double neg = getBufferValue(this.buffer[4][prev]);
			double tr = getBufferValue(this.buffer[5][prev]);
			double dx = getBufferValue(this.buffer[6][prev]);
			double res;           
			double curtr = Indicators.trueRange(curCandle, prevCandle);
			
			if (i <= period) {
				res = curtr + tr;
				// A move counts only when the larger of the two is non-negative, and an exact tie
				// counts for neither side.
				if (upMove >= 0 || downMove >= 0) {
					if (upMove > downMove) {
						pos += upMove;
					} else {
						if (upMove < downMove) {
							neg += downMove;
						}
					}
				}
				if (i < period) {
					setBars(i, 0, 0, 0, pos, neg, res, 0);
					
					// Bar 0 has no predecessor to measure against, so all of its slots are zeroed.
					if (i == 1) {
						setBars(0, 0, 0, 0, 0, 0, 0, 0);
					}
					continue;
				}
				// At bar period the sums cover period bars and give the first real lines, and the
				// main line starts as this bar's dx.
				double diPos = pos / res * 100.0;
				double diNeg = neg / res * 100.0;
				double diDiv = diPos + diNeg;
				// a zero sum keeps the previous dx
				if (diDiv != 0) {
					dx = Math.abs(diPos - diNeg) / diDiv * 100.0;
				}
				setBars(i, diPos, dx, diNeg, pos, neg, res, dx);
			} else {
				// After the warm-up, each sum decays by (period-1)/period before the new value is
				// added. With period 14, a stored range of 14.0 and a current range of 1.5 give
				// 1.5 + 13*14.0/14 = 14.5.
				res = curtr + (period - 1) * tr / period;
				// When both moves fall, or they are equal, neither side gains and both sums only
				// decay.
				if ((upMove < 0 && downMove < 0) || upMove == downMove) {
					pos = pos * (period - 1) / period;
					neg = neg * (period - 1) / period;
				} else {
					if (upMove > downMove) {
						pos = pos * (period - 1) / period + upMove;
						neg = neg * (period - 1) / period;
					} else {
						if (upMove < downMove) {
							pos = pos * (period - 1) / period;
							neg = neg * (period - 1) / period + downMove;
						} else {
							pos = 0;
							neg = 0;
						}
					}
				}
				double diffPos = pos / res * 100.0;
				double diffNeg = neg / res * 100.0;
				double diDiv = diffPos + diffNeg;
				// a zero sum keeps the previous dx
				if (diDiv != 0) {
					dx = Math.abs(diffPos - diffNeg) / diDiv * 100.0;
				}
				// The main line is the previous main value smoothed the same way with this bar's
				// dx.
				setBars(i, diffPos, (this.buffer[1][prev]
						* (period - 1) + dx)
						/ period, diffNeg, pos, neg, res, dx);
			}
		}

		return sampleSize;
	}

	@Override
	public String validate(Context ctx, Map<String, Object> values) {
		return testIntRange(ctx, values, periodTitle, 1, 25);
	}

}
