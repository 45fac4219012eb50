/*
 * Draws a smoothed moving average of closes as one line. All the arithmetic is delegated to
 * Indicators.fillSmma, which writes rows startIndex to calcSize - 1 of buffer 0.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.graphs.Indicators;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class SMMA extends Indicator {
    static final String periodTitle = "Period";
    private static final long serialVersionUID = 7988956211808773222L;

    public SMMA() {
        super(1);
        settings.addDefaultPeriodSetting(periodTitle);
        bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
    }

    @Override
    public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
        // The period is read on every pass, so a changed setting takes effect on the next
        // calculation.
        int period = settings.getInt(periodTitle);
        // On failure it returns startIndex rather than calcSize, the same convention as the other
        // indicators here.
        if (Indicators.fillSmma(candles, period, startIndex, calcSize, buffer[0], AppliedPrice.PRICE_CLOSE)) {
            return calcSize;
        } else {
            return startIndex;
        }
    }

    @Override
    public String validate(Context context, Map<String, Object> params) {
        String message = "";
        // The accepted period is limited to 1 through 50, a narrower range than the 250 the other
        // indicators here allow.
        message += testIntRange(context, params, periodTitle, 1, 50);
        return message;
    }

}
