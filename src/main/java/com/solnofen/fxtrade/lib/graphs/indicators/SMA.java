/*
 * Draws a simple moving average of mid closes as one line. Calculate rebuilds the window sum from
 * the closes just before startIndex, then slides it forward one row at a time, dropping the oldest
 * close once the window is full.
 */
package com.solnofen.fxtrade.lib.graphs.indicators;

import android.content.Context;

import com.solnofen.fxtrade.lib.graphs.BufferConfig;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;

import java.util.List;
import java.util.Map;

public class SMA extends Indicator {
    public static final String periodTitle = "Period";
    private static final long serialVersionUID = -8447780190721913587L;

    public SMA() {
        super(1);
        settings.addDefaultPeriodSetting(periodTitle);
        bufferConfig[0].drawType = BufferConfig.DrawType.LINE;
    }

    @Override
    public int Calculate(int calcSize, int startIndex, List<Candle> candles) {
        int period = settings.getInt(periodTitle);
        int startPoint;
        double sum = 0;

        // Seeds the sum with up to period closes just before startIndex, so a later pass continues the
        // same window.
        if (startIndex > period) {
            startPoint = startIndex - period;
        } else {
            startPoint = 0;
        }
        for (int i = startPoint; i < startIndex; i++) {
            sum += candles.get(i).getMidClose();
        }
        // count is how many closes the sum holds. For example, period 3 and startIndex 5 sum
        // closes 2, 3 and 4 with count 3. Row 5 then adds close 5 and subtracts close 5 - 3 = 2.
        int count = startIndex - startPoint;
        for (int i = startIndex; i < calcSize; i++) {
            sum += candles.get(i).getMidClose();
            // Near row 0 the window is not yet full, so count grows and early rows average fewer
            // closes. Row 0 is close 0 itself, and row 1 is the mean of closes 0 and 1.
            if (count >= period) {
                sum -= candles.get(i - count).getMidClose();
            } else
                count++;
            buffer[0][i] = (sum / count);
        }

        return calcSize;
    }

    @Override
    public String validate(Context context, Map<String, Object> params) {
        String message = "";
        message += testIntRange(context, params, periodTitle, 1, 250);
        return message;
    }

}
