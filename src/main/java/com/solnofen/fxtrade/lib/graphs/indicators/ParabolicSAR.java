/*
 * Computes a parabolic stop-and-reverse dot for each candle from bid lows and ask highs, shown in
 * buffer 0 with a colour index in buffer 1. The trend state lives in fields that cache copies into
 * hidden buffers 2 to 7 after every candle. A Calculate starting mid-series therefore restores the
 * previous index, while a start at 0 resets. A trend flip sets sar to RESET_SAR so that the next
 * candle re-seeds the trend.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;

public class ParabolicSAR extends Indicator{

	private static final long serialVersionUID = -607825110813044439L;

	static final String accelerationTitle = "Acceleration Step";

	 static final String maxAccelerationTitle = "Max Accel Factor";

	 // Running state, cached per candle in buffers 2-7
	 double acceleration = 0;
	 double highest = Double.MIN_VALUE;
	 double lowest = Double.MAX_VALUE;
	 /**
	  * This is a sentinel compared with == at the top of the loop; a sar equal to it sends the
	  * candle through the seeding branch.
	  */
	 double RESET_SAR = Double.MIN_VALUE;
	 double sar = RESET_SAR;
	 double trackedSar = RESET_SAR;
	 boolean goingLong = false;

	 public ParabolicSAR(){
		 super(8);

		 settings.addDouble(accelerationTitle, 0.02);
		 settings.setSeekValues(accelerationTitle, new double[] {0.01,0.02, 0.03, 0.04, 0.05});

		 settings.addDouble(maxAccelerationTitle, 0.2);
		 settings.setSeekValues(maxAccelerationTitle, new double[] {0.1, 0.2, 0.3});

		 bufferConfig[0].drawType = BufferConfig.DrawType.ARROW;
		 bufferConfig[0].lineStyle = BufferConfig.LineStyle.DOT;
		 bufferConfig[0].title = "Dot Color";

		 bufferConfig[1].drawType = BufferConfig.DrawType.NONE;
		 bufferConfig[1].bufferType = BufferConfig.BufferType.COLOUR_INDEX;
		 bufferConfig[1].title = "Dot Color2";

		 bufferConfig[2].drawType = BufferConfig.DrawType.NONE;
		 bufferConfig[3].drawType = BufferConfig.DrawType.NONE;
		 bufferConfig[4].drawType = BufferConfig.DrawType.NONE;
		 bufferConfig[5].drawType = BufferConfig.DrawType.NONE;
		 bufferConfig[6].drawType = BufferConfig.DrawType.NONE;
		 bufferConfig[7].drawType = BufferConfig.DrawType.NONE;
	 }

	/**
	 * These slots must match restore exactly, or a resumed Calculate would load the wrong fields.
	 */
	private void cache(final int index) {
		buffer[2][index] = acceleration;
		buffer[3][index] = lowest;
		buffer[4][index] = highest;
		buffer[5][index] = trackedSar;
		buffer[6][index] = sar;
		buffer[7][index] = goingLong ? 1.0 : -1.0;
	}

	private void reset() {
		acceleration = 0;
	 	highest = Double.MIN_VALUE;
	 	lowest = Double.MAX_VALUE;
	 	RESET_SAR = Double.MIN_VALUE;
	 	sar = RESET_SAR;
	 	trackedSar = RESET_SAR;
	 	goingLong = false;
	}

	private void restore(final int index) {
		acceleration = buffer[2][index];
		lowest = buffer[3][index];
		highest = buffer[4][index];
		trackedSar = buffer[5][index];
		sar = buffer[6][index];
		goingLong = buffer[7][index] > 0.0;
	}

	@Override
	public int Calculate(int numberCandles, int startingCandle, List<Candle> candles) {
		if (startingCandle != 0) {
			restore(startingCandle - 1);
		} else {
			reset();
		}

		final double ACCELERATION_STEP = settings.getDouble(accelerationTitle);
		final double MAX_AMOUNT = settings.getDouble(maxAccelerationTitle);

		// Loop and create indicator graph buffer
		 for (int i = startingCandle; i < numberCandles; i++){
			 Candle candle = candles.get(i);
			 double bidLow = candle.getBidLow();
			 double askHigh = candle.getAskHigh();

			 // Seeding branch: on the first candle after reset, goingLong is false, so with bidLow
			 // 1.10 and askHigh 1.12, highest becomes 1.12 and trackedSar becomes max(1.12,
			 // Double.MIN_VALUE) = 1.12, which is where the dot is drawn.
			 if (sar == RESET_SAR) {
				 // initialization state / reset
				 acceleration = ACCELERATION_STEP;
				 lowest = Math.min(lowest,bidLow);
				 highest = Math.max(highest,askHigh);
				 if (goingLong){
					 trackedSar = Math.min(lowest, trackedSar);
					 buffer[1][i] = +1;
				 }else{
					 trackedSar = Math.max(highest, trackedSar);
					 buffer[1][i] = 0;
				 }
				 sar = trackedSar; // save to return as sar value
				 buffer[0][i] = sar;

				 // Store values
		 		 cache(i);
				 continue;
			}

			// we have previous states

			if ( goingLong ){
				// check if we need to update
				if ( askHigh > highest){
					highest = askHigh;
					acceleration = Math.min(MAX_AMOUNT , acceleration+ACCELERATION_STEP);
				}

				lowest = Math.min ( lowest, bidLow);
				sar = trackedSar+ acceleration*(highest - trackedSar);
				trackedSar = sar;
				// Price has reached the SAR, so the trend flips. The previous dot is repeated,
				// colour index 2 marks the flip, and RESET_SAR makes the next candle re-seed with
				// acceleration back at the step. Index i-1 exists because index 0 always takes the
				// seeding branch.
				if ( sar >= bidLow ){
					goingLong = false;
					trackedSar = highest;
					sar = RESET_SAR;
					lowest = bidLow;
					highest = askHigh;
					buffer[0][i] = buffer[0][i-1];
					buffer[1][i] = 2;
					// Store values
					cache(i);

					continue;
				}
			}else{
				// check if we need to update
				if ( bidLow < lowest){
					lowest = bidLow;
					acceleration = Math.min(MAX_AMOUNT , acceleration+ACCELERATION_STEP);
				}

				highest = Math.max ( highest, askHigh);
				// Continuing the example with a step of 0.02: 1.12 + 0.02 * (1.10 - 1.12) =
				// 1.1196. That is not above a next askHigh of 1.125, so the trend flips to long.
				sar = trackedSar + acceleration * (lowest - trackedSar);
				trackedSar = sar;
				if ( sar <= askHigh ){
					goingLong = true;
					acceleration = ACCELERATION_STEP;
					trackedSar = lowest;
					sar = RESET_SAR;
					lowest = bidLow;
					highest = askHigh;
					buffer[0][i] = buffer[0][i-1];
					buffer[1][i] = 2;
					// Store values
					cache(i);
					continue;
				}
			}

			// Still have not returned so the direction is constant
			buffer[0][i] = sar;
			if (goingLong){
				buffer[1][i] = +1;
			}else{
				buffer[1][i] = 0;
			}

			// Store values
			cache(i);
		 }

		 return numberCandles;
	}

}
