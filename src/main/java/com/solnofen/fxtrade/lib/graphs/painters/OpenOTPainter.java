/*
 * Draws open trades and pending orders on a price chart and finds which of them lie under a touch.
 * parseDiscreteTradesForDraw sets up the bar-to-x and price-to-y conversions and takes colours
 * from the indicator's buffer configuration. It then draws the whole collection either through
 * paintTrades (triangles at the entry plus stop-loss, take-profit and trailing-stop lines) or
 * through paintOrders (a square with a line to the right edge). getTradesInTouchRange and
 * checkWithinTouchRange reuse the conversions left by the last draw, so they match the screen only
 * when called after it. The Paint override draws nothing.
 */
package com.solnofen.fxtrade.lib.graphs.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import androidx.collection.LongSparseArray;

import com.solnofen.fxtrade.lib.CandleD;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class OpenOTPainter extends Painter {

    private final Paint longTradePaint;
    private final Paint shortTradePaint;
    private final Paint shapeFillPaint;
    private final Paint shapeBorderPaint;

    private final Paint tpPaint;
    private final Paint slPaint;
    private final Paint tsPaint;

    /**
     * Scratch path reused for every trade triangle; each use resets it first.
     */
    private Path triangularPath;

    /**
     * Scratch rectangle reused for every order square; it is set again before each draw.
     */
    private Rect orderRect;

    private static final float tpSlTsWidth = 1;
    /**
     * Half the base width of a trade triangle. The triangle is twice this tall, so 8 gives a 16 by
     * 16 pixel shape.
     */
    private static final float tradeTriangleOffset = 8;
    /**
     * Half the side of an order square: 7 gives a 14 pixel square centred on the order.
     */
    private static final float orderSquareOffset = tradeTriangleOffset - 1;
    /**
     * Touch tolerance in pixels each way: 8 * 3.125 = 25.
     */
    private static final float touchOffset = tradeTriangleOffset * 3.125f;

    public OpenOTPainter() {
        longTradePaint = new Paint();
        longTradePaint.setDither(true);
        longTradePaint.setARGB(255, 0, 255, 255);
        longTradePaint.setStyle(Paint.Style.STROKE);
        longTradePaint.setStrokeJoin(Paint.Join.MITER);
        longTradePaint.setStrokeCap(Paint.Cap.BUTT);
        longTradePaint.setStrokeWidth(tpSlTsWidth);

        shortTradePaint = new Paint();
        shortTradePaint.setDither(true);
        shortTradePaint.setARGB(255, 255, 255, 0);
        shortTradePaint.setStyle(Paint.Style.STROKE);
        shortTradePaint.setStrokeJoin(Paint.Join.MITER);
        shortTradePaint.setStrokeCap(Paint.Cap.BUTT);
        shortTradePaint.setStrokeWidth(tpSlTsWidth);

        shapeFillPaint = new Paint();
        shapeFillPaint.setDither(true);
        shapeFillPaint.setStyle(Paint.Style.FILL);
        shapeFillPaint.setStrokeJoin(Paint.Join.MITER);
        shapeFillPaint.setStrokeCap(Paint.Cap.BUTT);
        shapeFillPaint.setStrokeWidth(tpSlTsWidth);

        shapeBorderPaint = new Paint();
        shapeBorderPaint.setDither(true);
        shapeBorderPaint.setARGB(255, 255, 255, 255);
        shapeBorderPaint.setStyle(Paint.Style.STROKE);
        shapeBorderPaint.setStrokeJoin(Paint.Join.MITER);
        shapeBorderPaint.setStrokeCap(Paint.Cap.BUTT);
        // Every triangle and square is stroked with this white paint over its fill to give it an
        // outline.
        shapeBorderPaint.setStrokeWidth(1.25f);

        tpPaint = new Paint();
        tpPaint.setDither(true);
        tpPaint.setARGB(255, 145, 183, 0);
        tpPaint.setStyle(Paint.Style.STROKE);
        tpPaint.setStrokeJoin(Paint.Join.MITER);
        tpPaint.setStrokeCap(Paint.Cap.BUTT);
        tpPaint.setStrokeWidth(tpSlTsWidth);

        slPaint = new Paint();
        slPaint.setDither(true);
        slPaint.setARGB(255, 222, 0, 0);
        slPaint.setStyle(Paint.Style.STROKE);
        slPaint.setStrokeJoin(Paint.Join.MITER);
        slPaint.setStrokeCap(Paint.Cap.BUTT);
        slPaint.setStrokeWidth(tpSlTsWidth);

        tsPaint = new Paint();
        tsPaint.setDither(true);
        tsPaint.setARGB(255, 255, 208, 34);
        tsPaint.setStyle(Paint.Style.STROKE);
        tsPaint.setStrokeJoin(Paint.Join.MITER);
        tsPaint.setStrokeCap(Paint.Cap.BUTT);
        tsPaint.setStrokeWidth(tpSlTsWidth);

        triangularPath = new Path();

        orderRect = new Rect();
    }

    public void parseDiscreteTradesForDraw(Canvas canvas,
            LongSparseArray<? extends AbstractTrade> discreteTrades,
            LongSparseArray<BigDecimal> trailingStops, ArrayList<CandleD> pricePoints,
            int firstBar, int numBars, double minValue, double maxValue,
            Rect drawRect, Indicator indicator) {
        // An empty collection draws nothing and leaves the previous conversions in place.
        if (discreteTrades.size() > 0) {
            setupConversions(firstBar, numBars, minValue, maxValue, drawRect);
            AbstractTrade firstTrade = discreteTrades.valueAt(0);
            // Only the first element's runtime class is checked, so the whole collection is drawn
            // either as trades or as orders. A class named exactly Trade selects the trade branch.
            if (firstTrade.getClass().getSimpleName().equals("Trade")) {
                // Buffer configs 0 to 4 supply the long, short, take-profit, stop-loss and
                // trailing-stop colours; the order branch reads only 0 and 1.
                longTradePaint.setColor(indicator.bufferConfig[0].colour);
                shortTradePaint.setColor(indicator.bufferConfig[1].colour);

                tpPaint.setColor(indicator.bufferConfig[2].colour);
                slPaint.setColor(indicator.bufferConfig[3].colour);
                tsPaint.setColor(indicator.bufferConfig[4].colour);
                paintTrades(canvas, discreteTrades, trailingStops, pricePoints, drawRect,
                        minValue, maxValue);
            } else {
                longTradePaint.setColor(indicator.bufferConfig[0].colour);
                shortTradePaint.setColor(indicator.bufferConfig[1].colour);
                paintOrders(canvas, discreteTrades, pricePoints, drawRect, minValue,
                        maxValue);
            }
        }

    }

    public void paintTrades(Canvas canvas,
            LongSparseArray<? extends AbstractTrade> discreteTrades,
            LongSparseArray<BigDecimal> trailingStops, ArrayList<CandleD> candles,
            Rect drawRect, double minValue, double maxValue) {
        int numTrades = discreteTrades.size();
        for (int i = 0; i < numTrades; i++) {
            AbstractTrade trade = discreteTrades.valueAt(i);
            // x is computed even when the entry price is off screen, because the level lines below
            // still start at the trade's bar.
            int candleLocation = findCandleLocation(candles, trade);
            float xPosn = this.getX(candleLocation);

            double price = trade.getAmount().doubleValue();
            // Arguments are value, upper, lower. The entry marker is drawn only when the price
            // lies in the visible range, bounds included.
            if (isBetween(price, maxValue, minValue)) {
                float yPosn = this.getY(price);
                triangularPath.reset();
                // Screen y grows downward. A buy therefore gets an upward-pointing triangle with
                // its tip on the entry price and its base 16 pixels below. A sell points down,
                // with its base above.
                if (trade.getSide() == TradingSide.BUY) {
                    shapeFillPaint.setColor(longTradePaint.getColor());
                    triangularPath.moveTo(xPosn, yPosn);
                    triangularPath.lineTo(xPosn + tradeTriangleOffset, (yPosn + 2 * tradeTriangleOffset));
                    triangularPath.lineTo(xPosn - tradeTriangleOffset, (yPosn + 2 * tradeTriangleOffset));
                } else {
                    shapeFillPaint.setColor(shortTradePaint.getColor());
                    triangularPath.moveTo(xPosn, yPosn);
                    triangularPath.lineTo(xPosn + tradeTriangleOffset, (yPosn - 2 * tradeTriangleOffset));
                    triangularPath.lineTo(xPosn - tradeTriangleOffset, (yPosn - 2 * tradeTriangleOffset));
                }
                triangularPath.close();
                // Fill first, then outline, so the border stays visible over the fill.
                canvas.drawPath(triangularPath, shapeFillPaint);
                canvas.drawPath(triangularPath, shapeBorderPaint);
            }

            if (trade.hasStopLoss()) {
                double stopLoss = trade.getStopLoss().getPrice().doubleValue();
                if (isBetween(stopLoss, maxValue, minValue)) {
                    float slYPosn = this.getY(stopLoss);
                    // Each level is a horizontal line from the trade's bar to the right edge of
                    // the chart.
                    canvas.drawLine(xPosn, slYPosn, drawRect.right, slYPosn, slPaint);
                }
            }

            if (trade.hasTakeProfit()) {
                double takeProfit = trade.getTakeProfit().doubleValue();
                if (isBetween(takeProfit, maxValue, minValue)) {
                    float tpYPosn = this.getY(takeProfit);
                    canvas.drawLine(xPosn, tpYPosn, drawRect.right, tpYPosn, tpPaint);
                }
            }

            if (trade.hasTrailingStop()) {
                // A trailing level stored under the trade id is used when present. Otherwise the
                // trade's own trailing-stop price is the default.
                double trailingStop = trailingStops.get(trade.getTradeId(), trade.getTrailingStop().currentPrice).doubleValue();
                if (isBetween(trailingStop, maxValue, minValue)) {
                    float tsYPosn = this.getY(trailingStop);
                    canvas.drawLine(xPosn, tsYPosn, drawRect.right, tsYPosn, tsPaint);
                }
            }
        }
    }

    public void paintOrders(Canvas canvas, LongSparseArray<? extends AbstractTrade> discreteTrades,
            ArrayList<CandleD> candles, Rect drawRect, double minValue, double maxValue) {
        int numOrders = discreteTrades.size();
        for (int i = 0; i < numOrders; i++) {
            AbstractTrade order = discreteTrades.valueAt(i);

            double price = order.getAmount().doubleValue();
            // An order outside the visible price range is skipped entirely, both line and square.
            if (isBetween(price, maxValue, minValue)) {
                int candleLocation = findCandleLocation(candles, order);
                float xPosn = this.getX(candleLocation);
                float yPosn = this.getY(price);

                if (order.getSide() == TradingSide.BUY) {
                    // The square's fill takes the side's colour, while the line uses the side
                    // paint directly.
                    shapeFillPaint.setColor(longTradePaint.getColor());
                    canvas.drawLine(xPosn, yPosn, drawRect.right, yPosn, longTradePaint);
                } else {
                    shapeFillPaint.setColor(shortTradePaint.getColor());
                    canvas.drawLine(xPosn, yPosn, drawRect.right, yPosn, shortTradePaint);
                }

                // Casting to int truncates, so the 14 pixel square can shift by less than a pixel.
                orderRect.set((int) (xPosn - orderSquareOffset),
                        (int) (yPosn - orderSquareOffset),
                        (int) (xPosn + orderSquareOffset),
                        (int) (yPosn + orderSquareOffset));
                canvas.drawRect(orderRect, shapeFillPaint);
                canvas.drawRect(orderRect, shapeBorderPaint);
            }
        }
    }

    public ArrayList<AbstractTrade> getTradesInTouchRange(float x, float y,
            LongSparseArray<? extends AbstractTrade> discreteTrades,
            ArrayList<CandleD> pricePoints,
            int firstBar,
            int numBars,
            double minPrice,
            double maxPrice,
            Rect drawRect) {
        ArrayList<AbstractTrade> tradesInTouchRange = new ArrayList<AbstractTrade>();
        int numTrades = discreteTrades.size();
        for (int i = 0; i < numTrades; i++) {
            AbstractTrade discreteTrade = discreteTrades.valueAt(i);
            // An entry outside the price range is not drawn, so it is not offered as a touch
            // target either.
            if (isBetween(discreteTrade.getAmount().doubleValue(), maxPrice, minPrice)) {
                boolean isTradeInRange = checkWithinTouchRange(x, y, discreteTrade, pricePoints, drawRect);
                if (isTradeInRange) {
                    tradesInTouchRange.add(discreteTrade);
                }
            }
        }
        return tradesInTouchRange;
    }

    public boolean checkWithinTouchRange(float x, float y, AbstractTrade activeTrade, ArrayList<CandleD> candles, Rect drawRect) {

        float yDrawLocation = this.getY(activeTrade.getAmount().doubleValue());
        // A touch at y 100 accepts items drawn between y 75 and 125.
        float upperYBound = y + touchOffset;
        float lowerYBound = y - touchOffset;

        if (isBetween(yDrawLocation, upperYBound, lowerYBound)) {
            int candleLocation = findCandleLocation(candles, activeTrade);
            float xStartLocation = this.getX(candleLocation);
            float xStopLocation = 0;
            // A trade matches only near its marker, from 25 pixels left to 25 pixels right of it.
            // An order, whose line runs to the right edge, matches anywhere from 25 pixels left of
            // its square to 25 pixels past that edge.
            if (activeTrade.getClass().getSimpleName().equals("Trade")) {

                xStopLocation = xStartLocation + touchOffset;
            } else {
                xStopLocation = drawRect.right + touchOffset;
            }
            float lowerXBound = xStartLocation - touchOffset;

            if (isBetween(x, xStopLocation, lowerXBound)) {
                return true;
            }
        }
        return false;
    }

    private int findCandleLocation(ArrayList<CandleD> candles, AbstractTrade activeTrade) {
        // Scans back from the newest candle to the last one whose time is not after the trade's
        // date. With candle times 0, 5 and 10 and a trade at 7, the result is 1. If every candle
        // is later, or the list is empty, the result is -1, which getX maps to minX - firstBar *
        // xIncrement.
        int x = candles.size() - 1;
        while (x >= 0 && candles.get(x).time().after(activeTrade.getDate())) {
            x--;
        }
        return x;
    }

    /**
     * Both bounds are inclusive, and the argument order is value, upper, lower.
     */
    public boolean isBetween(double testingValue, double upperBound, double lowerBound) {
        return (testingValue <= upperBound)
                && (testingValue >= lowerBound);
    }

    /**
     * compareTo ignores scale, so 1.0 and 1.00 count as equal here.
     */
    public boolean isBetween(BigDecimal testingValue, BigDecimal upperBound, BigDecimal lowerBound) {
        return (testingValue.compareTo(upperBound) <= 0)
                && (testingValue.compareTo(lowerBound) >= 0);
    }

    @Override
    public void Paint(Canvas canvas, Indicator indicator, int bufnum, int first_bar, int num_bar,
            double lowY, double highY, Rect drawRect) {
        //abstract trades are drawn in the parseDiscreteTradesForDraw method
    }

    @Override
    public String GetValue(Indicator indicator, int bufnum, int bar, DecimalFormat formatter) {
        return "";
    }

}
