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
    public int Calculate(int priorLimit, int limit, List<Candle> candles) {
        int period = settings.getInt(periodTitle);
        int startPoint;
        double sum = 0;

        // Seeds the sum with up to period closes just before limit, so a later pass continues the
        // same window.
        if (limit > period) {
            startPoint = limit - period;
        } else {
            startPoint = 0;
        }
        for (int i = startPoint; i < limit; i++) {
            sum += candles.get(i).getMidClose();
        }
        int count = limit - startPoint;
        // Once the window is full, each new close replaces the oldest. Before that, rows average
        // fewer closes: period 3 from row 0 gives means of 1, 2, then 3 closes.
        for (int i = limit; i < priorLimit; i++) {
            sum += candles.get(i).getMidClose();
            if (count >= period) {
                sum -= candles.get(i - count).getMidClose();
            } else
                count++;
            buffer[0][i] = (sum / count);
        }

        return priorLimit;
    }

    @Override
    public String validate(Context context, Map<String, Object> params) {
        String message = "";
        message += testIntRange(context, params, periodTitle, 1, 250);
        return message;
    }

}
