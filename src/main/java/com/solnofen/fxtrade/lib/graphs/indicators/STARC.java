/*
 * Draws STARC bands: a middle simple moving average of closes, with upper and lower lines offset
 * by a multiple of the average true range. Calculate fills the average into buffer 1 and the ATR
 * into hidden buffer 3 through the Indicators helpers, then derives buffers 0 and 2 row by row. If
 * either helper fails, it returns startIndex before any band is written.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class STARC extends Indicator {
	private static final long serialVersionUID = -173043660095883379L;
	
	static final String smaPeriodTitle = "SMA Period";
	static final String atrPeriodTitle = "ATR Period";
	static final String atrFactorTitle = "ATR Factor";
	static final int DEFAULT_SMA_PERIOD = 5;
	static final int DEFAULT_ATR_PERIOD = 15;
	static final double DEFAULT_FACTOR = 1.33;

	public STARC() {
		super(4);
		settings.addDefaultPeriodSetting(smaPeriodTitle, DEFAULT_SMA_PERIOD);
		settings.addDefaultPeriodSetting(atrPeriodTitle, DEFAULT_ATR_PERIOD);
		settings.addDouble(atrFactorTitle, DEFAULT_FACTOR, 0, 10);
		// The factor setting steps through this fixed list, from 0.25 up to 10.
		settings.setSeekValues(atrFactorTitle, new double[] {
				0.25,0.33,0.5,0.66,0.75,1.0,1.25,1.33,1.5,1.66,
				1.75,2.0,2.25,2.33,2.5,2.66,2.75,3.0,3.25,3.33,
				3.5,3.66,3.75,4.0,4.25,4.33,4.5,4.66,4.75,5.0,
				5.25,5.33,5.5,5.66,5.75,6.0,6.25,6.33,6.5,6.66,
				6.75,7.0,7.25,7.33,7.5,7.66,7.75,8.0,8.25,8.33,
				8.5,8.66,8.75,9.0,9.25,9.33,9.5,9.66,9.75,10.0});
		
		// Keeps the SMA period below the ATR period in the settings. validate applies the same
		// link by using the SMA period as the ATR period's lower bound.
		this.settings.forceLessThan(smaPeriodTitle, atrPeriodTitle);
		
		bufferConfig[1].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[1].title = "Mid";
		bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[0].title = "Upper Line";
		bufferConfig[2].drawType = BufferConfig.DrawType.LINE;
		bufferConfig[2].title = "Lower Line";
		bufferConfig[3].drawType = BufferConfig.DrawType.NONE;
	}

	@Override
	public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
		// With nothing to calculate, the pass reports no progress.
		if (calcSize == 0) {
			return startIndex;
		}
		if (!Indicators.fillSma(candles, settings.getInt(smaPeriodTitle), startIndex, calcSize, buffer[1], AppliedPrice.PRICE_CLOSE)) {
			return startIndex;
		}
		if (!Indicators.fillAtr(candles, settings.getInt(atrPeriodTitle), startIndex, calcSize, buffer[3])) {
			return startIndex;
		}
		double factor;
		factor = settings.getDouble(atrFactorTitle);
		
		for (int i = startIndex; i < calcSize; ++i) {
			// For example, a middle of 1.1000, an ATR of 0.0020 and a factor of 1.33 give an upper
			// line of 1.10266 and a lower line of 1.09734.
			buffer[0][i] = buffer[1][i] + factor * buffer[3][i];
			buffer[2][i] = buffer[1][i] - factor * buffer[3][i];
		}
		
		if (startIndex <= 1) {
			// When the pass covers row 0, that row's bands are replaced with row 1's.
			buffer[0][0] = buffer[0][1];
			buffer[2][0] = buffer[2][1];
		}
		
		return calcSize;
	}

	@Override
	public String validate(Context context, Map<String, Object> params) {
		String message = "";
		message += testIntRange(context, params, smaPeriodTitle, 1, 250);
		// The ATR check runs only when the SMA period passed, because it casts that value and uses
		// it as the lower bound.
		if (message.equals("")) {
			message += testIntRange(context, params, atrPeriodTitle, (Integer)params.get(smaPeriodTitle), 250);
		}
		message += testDoubleRange(context, params, atrFactorTitle, 0, 10);
		return message;
	}
}
