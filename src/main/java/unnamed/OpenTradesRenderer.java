/*
 * Draws open trades and pending orders as horizontal price lines with boxed labels on a candle
 * chart, and finds which of them lie under a tap. drawIndicatorTrades sets the selection border
 * colour, passes the visible window and price range to setupConversions, and reads size settings
 * and colours from the indicator. It then hands the list to drawTrades, which sends each entry to
 * drawEntryLabel or drawTradeLines; both end in drawTradeLabel. The vertical position comes from
 * getAmount, while the label text and size come from getPrice. The Paint objects and labelRect are
 * shared: drawing changes their colour and alpha for one item and restores them afterwards.
 */
package unnamed;

import androidx.core.graphics.drawable.DrawableCompat;
import com.solnofen.fxtrade.lib.graphs.painters.Painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.lib.candlesui.CandlesGraphView;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenOrders;
import com.solnofen.fxtrade.lib.graphs.indicators.OpenTrades;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class OpenTradesRenderer extends Painter {
    /**
     * The four size fields start at 0.0, so getTradeSize returns 0 for unselected entries until
     * drawIndicatorTrades has read the scale and multiplier settings.
     */
    public double orderSizeFactor;
    public double orderScale;
    public double tradeScale;
    public double tradeSizeFactor;
    public final Paint buyLinePaint = new Paint();
    public final Paint sellLinePaint = new Paint();
    /**
     * Has no colour of its own: drawTradeLabel copies the buy or sell line colour into it for each
     * label.
     */
    public final Paint labelFillPaint = new Paint();
    public final Paint labelBorderPaint = new Paint();
    public final Paint selectedBorderPaint = new Paint();
    public final Paint gainLinePaint = new Paint();
    public final Paint pinkLinePaint = new Paint();
    public final Paint lossLinePaint = new Paint();
    public final Paint trailingStopPaint = new Paint();
    public Paint textPaint = new Paint(32);
    public final Paint highlightBoxPaint = new Paint();
    public final Paint fadedOrderPaint = new Paint();
    /**
     * Besides its fill role, this paint draws the price-tag text, centred, at 11 × density.
     */
    public final Paint backgroundPaint = new Paint();
    public android.content.Context appContext;
    /**
     * Overwritten by every drawTradeLabel call whose price is on screen; drawTrades reads it right
     * after drawing the selected trade to build the highlight rectangle.
     */
    public Rect labelRect = new Rect();
    /**
     * Holds the bounds of the sample string measured in drawTrades; drawPriceTag sizes every tag
     * from it.
     */
    public Rect textBoundsRect = new Rect();
    public Drawable cancelIcon;
    /**
     * Default tag width; drawTrades replaces it with 1.5 × the sample text width on each pass.
     */
    public int labelWidth = 60;
    public final DecimalFormat priceFormat = new DecimalFormat();
    public final float baseSize;
    public final float orderBaseSize;
    public final int pixelOffset;
    public DisplayUtils scaler;
    /**
     * Minimum vertical tap tolerance in pixels used by hitTestBox.
     */
    public final float hitRadius;


    public OpenTradesRenderer (android.content.Context context) {
        super();
        appContext = context;
        scaler = new DisplayUtils(context);
        // The added 0.5 makes later int truncation round to the nearest pixel, e.g. pixelOffset
        // for 1sp at 2.6 px becomes 3.
        hitRadius = scaler.spToPx(20) + 0.5f;
        baseSize = scaler.spToPx(6.4f) + 0.5f;
        orderBaseSize = scaler.spToPx(6.4f) + 0.5f;
        pixelOffset = (int) (scaler.spToPx(1f) + 0.5f);
        textPaint.setDither(true);
        textPaint.setColor(ThemeColors.resolveColor(context, R.attr.primary_text));
        textPaint.setStyle(Style.FILL);
        textPaint.setStrokeJoin(Join.MITER);
        textPaint.setStrokeCap(Cap.BUTT);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        initPaint(buyLinePaint, ContextColors.getColor(context, R.color.solnofen_cyan), Style.STROKE, 1.0F);
        initPaint(sellLinePaint, ContextColors.getColor(context, R.color.solnofen_yellow), Style.STROKE, 1.0F);
        labelFillPaint.setDither(true);
        labelFillPaint.setStyle(Style.FILL);
        labelFillPaint.setStrokeJoin(Join.MITER);
        labelFillPaint.setStrokeCap(Cap.BUTT);
        labelFillPaint.setStrokeWidth(1.0F);
        initPaint(labelBorderPaint, ThemeColors.resolveColor(context, R.attr.primary_text), Style.STROKE, scaler.spToPx(1.25F));
        initPaint(selectedBorderPaint, ContextColors.getColor(context, R.color.solnofen_cyan), Style.STROKE, scaler.spToPx(2.0F));
        initPaint(gainLinePaint, ThemeColors.resolveColor(context, R.attr.value_gain), Style.STROKE, 1.0F);
        initPaint(lossLinePaint, ThemeColors.resolveColor(context, R.attr.value_loss), Style.STROKE, 1.0F);
        initPaint(pinkLinePaint, ContextColors.getColor(context, R.color.pink_cp), Style.STROKE, 1.0F);
        initPaint(trailingStopPaint, ThemeColors.resolveColor(context, R.attr.trailing_stop), Style.STROKE, 1.0F);
        highlightBoxPaint.setDither(true);
        highlightBoxPaint.setColor(ThemeColors.resolveColor(context, R.attr.secondary_text));
        highlightBoxPaint.setStyle(Style.FILL);
        highlightBoxPaint.setStrokeJoin(Join.MITER);
        highlightBoxPaint.setStrokeCap(Cap.BUTT);
        highlightBoxPaint.setShadowLayer(6, 4, 4, ThemeColors.resolveColor(context, R.attr.chart_highlight_box_shadow));
        highlightBoxPaint.setStrokeWidth(1.0F);
        initPaint(fadedOrderPaint, ThemeColors.resolveColor(context, R.attr.faded_order), Style.FILL, 1.0F);
        initPaint(backgroundPaint, ThemeColors.resolveColor(context, R.attr.content_background), Paint.Style.FILL, 1.0F);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setTextAlign(Align.CENTER);
        backgroundPaint.setTextSize(11 * context.getResources().getDisplayMetrics().density);
        cancelIcon = ContextColors.getDrawable(context, R.drawable.chart_cancel_white);
    }

    /**
     * bufferConfig slots follow one mapping here and in drawIndicatorTrades: 0 buy, 1 sell, 2
     * gain, 3 loss, 4 trailing stop, 5 pink.
     */
    public static int getGainColour(OpenTrades openTrades) {
        return openTrades.bufferConfig[2].colour;
    }

    public static int getLossColour(OpenTrades openTrades) {
        return openTrades.bufferConfig[3].colour;
    }
    public static int getPinkColour(OpenTrades openTrades) {
        return openTrades.bufferConfig[5].colour;
    }

    public static int getSideColour(com.solnofen.fxtrade.lib.graphs.Indicator indicator, TradingSide side) {
        int index = side == TradingSide.BUY ? 0 : 1;
        return indicator.bufferConfig[index].colour;
    }

    public static int getTrailingStopColour(OpenTrades openTrades) {
        return openTrades.bufferConfig[4].colour;
    }

    /**
     * Setting minimum and maximum to the same value fixes the digit count, so with 5 decimals
     * formatPrice renders 1.1 as 1.10000 (with the locale's separators).
     */
    public void setPriceDecimals(int decimals) {
        priceFormat.setMaximumFractionDigits(decimals);
        priceFormat.setMinimumFractionDigits(decimals);
    }

    public final void initPaint(Paint p, int color, Style style, float width) {
        p.setDither(true);
        p.setColor(color);
        p.setStyle(style);
        p.setStrokeJoin(Paint.Join.MITER);
        p.setStrokeCap(Paint.Cap.BUTT);
        p.setStrokeWidth(width);
    }

    @Override
    public void Paint(Canvas g, com.solnofen.fxtrade.lib.graphs.Indicator indicator, int startIndex, int rightPadding, int bottomPadding, double minPrice, double maxPrice, Rect bounds) {
    }

    @Override
    public String GetValue(com.solnofen.fxtrade.lib.graphs.Indicator indicator, int visibleIndex, int numVisible, DecimalFormat format) {
        return "";
    }

    /**
     * Hits when the trade's line is within max(hitRadius, 1.5 × baseSize) of y and x falls inside
     * the label span from computeLabelBounds; both class branches apply these same two checks.
     */
    public boolean hitTestBox(final float x, final float y, final AbstractTrade trade, final float tradeYPixel, final ArrayList<Candle> candles, final Rect bounds, final Context context) {
        final float baseSize = this.getBaseSize(trade);
        if (trade.getClass().getSimpleName().equals("Trade")) {
            // Example: with hitRadius 40.5 and baseSize 10, the tolerance is max(40.5, 15) = 40.5,
            // so taps up to 40.5 px above or below the line pass.
            if (this.isInRange(tradeYPixel, y + Math.max(hitRadius, 1.5 * baseSize), y - Math.max(hitRadius, 1.5 * baseSize))) {
                final float[] labelBounds = this.computeLabelBounds(trade, this.getBaseSize(trade), bounds, context, candles);
                if (this.isInRange(x, labelBounds[1], labelBounds[0])) {
                    return true;
                }
            }
        }
        else if (this.isInRange(tradeYPixel, y + Math.max(hitRadius, 1.5 * baseSize), y - Math.max(hitRadius, 1.5 * baseSize))) {
            final float[] labelBounds = this.computeLabelBounds(trade, this.getBaseSize(trade), bounds, context, candles);
            if (this.isInRange(x, labelBounds[1], labelBounds[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The line's pixel y is taken from the trade's amount, matching the position drawTrades uses.
     */
    public boolean hitTest(float x, float y, AbstractTrade trade, ArrayList<Candle> candles, Rect bounds, Context context) {
        return hitTestBox(x, y, trade, getY(trade.getAmount().doubleValue()), candles, bounds, context);
    }


    /**
     * Draws the price line and label for one entry, and only when its y lies between bounds.top
     * and bounds.bottom. Paint alphas and colours changed here are put back before returning.
     */
    public final void drawTradeLabel(Canvas g, double price, AbstractTrade trade, ArrayList<Candle> candles, Rect bounds, Context context, boolean selected, boolean exitTradeReminder, int iconResId) {
        float baseSize = getTradeSize(trade, selected);
        int y = (int) getY(price);
        if (isInRange(y, bounds.bottom, bounds.top)) {
            textPaint.setTextSize((float) (baseSize * 1.75));
            String label = String.valueOf(trade.getPrice());
            int padding = 0;
            float textWidth = textPaint.measureText(label);
            // Walks back to the last candle not later than trade.time; -1 when every candle is
            // later, so the line starts at getX(-1).
            int left = candles.size() - 1;
            while (left >= 0 && (candles.get(left)).getTimestamp() > trade.time) {
                left--;
            }
            float x1 = getX(left);
            float y1 = getY(price);
            // Line alphas are saved because the reminder fade below changes them; they are
            // restored at the end of the in-range branch.
            int blueTransparency = buyLinePaint.getAlpha();
            int yellowTransparency = sellLinePaint.getAlpha();
            Paint linePaint;
            if (trade.getSide() == TradingSide.BUY) {
                labelFillPaint.setColor(buyLinePaint.getColor());
                linePaint = buyLinePaint;
            } else {
                labelFillPaint.setColor(sellLinePaint.getColor());
                linePaint = sellLinePaint;
            }
            // Unselected labels get a border in the fill colour; a selected one keeps
            // selectedBorderPaint instead.
            if (!selected) {
                labelBorderPaint.setColor(labelFillPaint.getColor());
                labelBorderPaint.setAlpha(exitTradeReminder ? 38 : 255);
                if (exitTradeReminder) {
                    linePaint.setAlpha(38);
                }
            }
            textPaint.setColor(CandlesGraphView.contrastColor(labelFillPaint.getColor()));
            // Reminder labels use alpha 38, selected ones 255, others 60% of the colour's own
            // alpha, e.g. an opaque 255 becomes 153.
            labelFillPaint.setAlpha(exitTradeReminder ? 38 : (selected ? 255 : (int) (labelFillPaint.getAlpha() * 0.6)));
            // Example: baseSize 12 and text width 40 give xOffset 20 + 24 = 44 and padding 6. With
            // bounds.right 1000 and 48sp = 144, the anchor is 812, sellDrawnX 800, and labelRect
            // spans 750 to 856 horizontally and y1 − 18 to y1 + 18 vertically.
            float x2 = Math.max(textWidth / 2.0f, baseSize);
            float xOffset = x2 + baseSize + baseSize;
            padding = (int) baseSize / 2;
            // (int) binds before the division, so both values are integer divisions of the
            // truncated size.
            int sellDrawIconSize = (int) baseSize / 6;
            float labelAnchorX = bounds.right - scaler.spToPx(48) - xOffset;
            float sellDrawnX = labelAnchorX - padding * 2;
            float labelLeft = sellDrawnX - xOffset;
            float labelRight = xOffset + sellDrawnX;
            labelRect.set((int) (labelLeft - padding), (int) (y1 - baseSize - padding), (int) (labelRight + padding * 2), (int) (y1 + baseSize + padding));
            Rect iconRect = new Rect((int) labelLeft, (int) (y1 - baseSize), (int) labelRight, (int) (y1 + baseSize));
            // The line starts at the entry candle's x. Left of the label, it is drawn on both
            // sides around the box; inside the label, only right of it; right of the label, a
            // solid line runs to the edge and the stretch from the label back to the candle is
            // dashed.
            if (x1 < labelRect.left) {
                g.drawLine(x1, y1, labelRect.left, y1, linePaint);
                g.drawLine(labelRect.right, y1, bounds.right, y1, linePaint);
            } else if (x1 < labelRect.right) {
                g.drawLine(labelRect.right, y1, bounds.right, y1, linePaint);
            } else {
                g.drawLine(x1, y1, bounds.right, y1, linePaint);
                DashPathEffect effect = new DashPathEffect(new float[]{scaler.spToPx(2.5f), scaler.spToPx(3.0F)}, 0.0F);
                linePaint.setPathEffect(effect);
                g.drawLine(labelRect.right, y1, x1, y1, linePaint);
                // Clearing the dash effect keeps later lines drawn with this shared paint solid.
                linePaint.setPathEffect(null);
            }
            g.drawRect(labelRect, labelFillPaint);
            Paint borderPaint = selected ? selectedBorderPaint : labelBorderPaint;
            g.drawRect(labelRect, borderPaint);
            // Subtracting half of (ascent + descent) moves the baseline so the text is vertically
            // centred on y1.
            int labelTopPlane = (int) (y1 - (textPaint.descent() + textPaint.ascent()) / 2.0F);
            textPaint.setAlpha(exitTradeReminder ? 38 : 255);
            String priceText = NumberFormat.getInstance().format(trade.getPrice());
            g.drawText(priceText, (int) (sellDrawnX + baseSize * 2.0F), labelTopPlane, textPaint);
            Drawable sellDrawnImage = ContextColors.getDrawable(context, iconResId);
            // mutate() gives this drawable its own state, so the tint does not change other uses
            // of the same resource.
            Drawable wrappedSellDrawnImage = DrawableCompat.wrap(sellDrawnImage.mutate());
            PorterDuff.Mode filterMode = PorterDuff.Mode.SRC_IN;
            DrawableCompat.setTintMode(wrappedSellDrawnImage, filterMode);
            DrawableCompat.setTint(wrappedSellDrawnImage, CandlesGraphView.contrastColor(labelFillPaint.getColor()));
            // With the example sizes (icon unit 2), the icon spans from 756 + 12 = 768 to 792, a
            // square 2 × baseSize wide, inside the label's left part.
            sellDrawnImage.setBounds(iconRect.left + sellDrawIconSize * 6, iconRect.top, (int) (iconRect.left + baseSize * 2.0F + sellDrawIconSize * 6), iconRect.bottom);
            sellDrawnImage.setAlpha(exitTradeReminder ? 38 : 255);
            sellDrawnImage.draw(g);
            // Alpha is set back to 255 so a reminder fade does not stay on the drawable after this
            // label.
            sellDrawnImage.setAlpha(255);
            if (!selected) {
                // Unselected entries also get a price tag at the canvas's right edge; reminder
                // mode swaps the tag fill to fadedOrderPaint.
                drawPriceTag(g, getY(price), formatPrice(price), textBoundsRect, labelWidth, g.getWidth(), exitTradeReminder ? fadedOrderPaint : highlightBoxPaint, backgroundPaint, false);
            } else {
                // A selected label gets a square box of side labelRect.height() on its left,
                // holding the tinted cancel icon. For a 36 px label with left 750, the box is 714
                // to 750 and the icon 723 to 741.
                int tagHeight = labelRect.height();
                g.drawRect(labelRect.left - tagHeight, labelRect.top, labelRect.left, labelRect.bottom, labelFillPaint);
                g.drawRect(labelRect.left - tagHeight, labelRect.top, labelRect.left, labelRect.bottom, selectedBorderPaint);
                int centerX = labelRect.left - tagHeight / 2;
                int centerY = labelRect.bottom - tagHeight / 2;
                int radius = tagHeight / 4;
                Drawable wrappedCancelIcon = DrawableCompat.wrap(cancelIcon.mutate());
                DrawableCompat.setTintMode(wrappedCancelIcon, filterMode);
                DrawableCompat.setTint(wrappedCancelIcon, CandlesGraphView.contrastColor(labelFillPaint.getColor()));
                cancelIcon.setBounds(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                cancelIcon.draw(g);
            }
            buyLinePaint.setAlpha(blueTransparency);
            sellLinePaint.setAlpha(yellowTransparency);
        }
        // These resets run even when the price was off screen; the border colour returns to the
        // label_text attribute rather than the constructor's primary_text.
        labelBorderPaint.setAlpha(255);
        labelBorderPaint.setColor(ThemeColors.resolveColor(appContext, R.attr.label_text));
        labelFillPaint.setAlpha(255);
        textPaint.setAlpha(255);
    }

    public void drawEntryLabel(Canvas g, double price, AbstractTrade trade, ArrayList<Candle> candles, Rect bounds, Context context, boolean selected, boolean exitTradeReminder) {
        drawTradeLabel(g, price, trade, candles, bounds, context, selected, exitTradeReminder, R.drawable.entry_order_icon);
    }

    public void drawPriceTag(Canvas g, float yPixel, String text, Rect tag, int tagWidth, int xOrigin, Paint tagPaint, Paint tagTextPaint, boolean forceDraw) {
        // halfHeight is 3/4 of the text height, so the tag is 1.5 × as tall as the sample text.
        // With text 60 × 12, labelWidth 90 and xOrigin 1080: the rect spans 993 to 1077 and y ± 9,
        // and the text is centred at 1035.
        int halfHeight = tag.height() * 3 / 4;
        Rect tagRect = new Rect(xOrigin - tagWidth + 3, (int) (yPixel - halfHeight), xOrigin - tagWidth + 7 + tag.width() * 4 / 3, (int) (halfHeight + yPixel));
        g.drawRect(tagRect, tagPaint);
        if (forceDraw) {
            g.drawRect(tagRect, selectedBorderPaint);
        }
        g.drawText(text, xOrigin - tagWidth / 2, yPixel + tag.height() / 2 - pixelOffset, tagTextPaint);
    }

    public void drawTradeLines(Canvas g, double price, AbstractTrade trade, ArrayList<Candle> candles, Rect bounds, Context context, boolean selected, boolean exitTradeReminder, TradeList<BigDecimal> prices) {
        // Draws the label with the buy or sell icon, then the stop-loss, take-profit and
        // trailing-stop lines from the entry candle to the right edge, each only if its price is
        // on screen.
        drawTradeLabel(g, price, trade, candles, bounds, context, selected, exitTradeReminder, trade.getSide() == TradingSide.BUY ? R.drawable.buy_no_background : R.drawable.sell_no_background);
        int left = candles.size() - 1;
        while (left >= 0 && (candles.get(left)).getTimestamp() > trade.time) {
            left--;
        }
        float x1 = getX(left);
        // Reminder mode fades the exit lines to alpha 38.
        if (exitTradeReminder) {
            gainLinePaint.setAlpha(38);
            lossLinePaint.setAlpha(38);
            trailingStopPaint.setAlpha(38);
            pinkLinePaint.setAlpha(38);
        }
        if (trade.hasStopLoss()) {
            double stopPrice = trade.getStopLoss().getPrice().doubleValue();
            if (isInRange(getY(stopPrice), bounds.bottom, bounds.top)) {
                float y2 = getY(stopPrice);
                // A guaranteed stop loss uses the pink paint, an ordinary one the loss paint.
                g.drawLine(x1, y2, bounds.right, y2, trade.getStopLoss().getGuaranteed() ? pinkLinePaint : lossLinePaint);
            }
        }
        if (trade.hasTakeProfit()) {
            double takeProfitPrice = trade.getTakeProfit().doubleValue();
            if (isInRange(getY(takeProfitPrice), bounds.bottom, bounds.top)) {
                float y3 = getY(takeProfitPrice);
                g.drawLine(x1, y3, bounds.right, y3, gainLinePaint);
            }
        }
        if (trade.hasTrailingStop()) {
            // The trigger price is used when set; otherwise the price comes from prices.get,
            // called with the trade id and the trailing distance.
            double trailingStopPrice = (trade.getTrailingStop().getTriggerPrice() != null) ? (trade.getTrailingStop().getTriggerPrice()).doubleValue() : prices.get(trade.getTradeId(), trade.getTrailingStop().getDistance()).doubleValue();
            if (isInRange(getY(trailingStopPrice), bounds.bottom, bounds.top)) {
                float y4 = getY(trailingStopPrice);
                g.drawLine(x1, y4, bounds.right, y4, trailingStopPaint);
            }
        }
        // Alphas are set back to 255, not to their earlier values.
        if (exitTradeReminder) {
            gainLinePaint.setAlpha(255);
            lossLinePaint.setAlpha(255);
            trailingStopPaint.setAlpha(255);
            pinkLinePaint.setAlpha(255);
        }
    }

    /* Index of the last candle that does not start after the trade was opened, or -1 if there is none. */
    public final int findCandleIndex(ArrayList<Candle> candles, AbstractTrade trade) {
        int index;
        for (index = candles.size() - 1; index >= 0 && candles.get(index).getTimestamp() > trade.time; index--) {
        }
        return index;
    }

    /* Returns the left and right x edges used for hit testing the trade's label. */
    public final float[] computeLabelBounds(AbstractTrade trade, float baseSize, Rect bounds, Context context, ArrayList<Candle> candles) {
        // The text size set here stays on the shared textPaint; drawTradeLabel and drawTrades set
        // it again before they measure.
        textPaint.setTextSize(scaler.spToPx(0.8F * baseSize));
        String label = String.valueOf(trade.getPrice());
        float textWidth = textPaint.measureText(label);
        int padding = (int) baseSize / 2;
        float xOffset = Math.max(textWidth / 2.0f, baseSize) + baseSize + baseSize;
        float labelAnchorX = bounds.right - scaler.spToPx(48) - xOffset;
        // Example: anchor 812, xOffset 44 and padding 6 give a hit span of 762 to 868.
        return new float[]{labelAnchorX - xOffset - padding, labelAnchorX + xOffset + padding * 2};
    }

    public final float getBaseSize(AbstractTrade trade) {
        return getTradeSize(trade, false);
    }

    /**
     * The size is baseSize × (1 + ln(price) × factor) × scale. With factor 0.2, scale 1 and price
     * 1.1, it is baseSize × 1.019. Prices below 1 shrink the label. A selected entry ignores all
     * of this and uses 1.25 × the base size.
     */
    public final float getTradeSize(AbstractTrade trade, boolean selected) {
        if (trade instanceof Trade) {
            float size = baseSize * (float) (1.0D + Math.log(trade.getPrice()) * tradeSizeFactor) * (float) tradeScale;
            return selected ? baseSize * 1.25F : size;
        }
        float size = orderBaseSize * (float) (1.0D + Math.log(trade.getPrice()) * orderSizeFactor) * (float) orderScale;
        return selected ? orderBaseSize * 1.25F : size;
    }

    public final String formatPrice(double price) {
        return priceFormat.format(price);
    }

    /**
     * Returns every entry whose line is on screen and whose label passes hitTest, so overlapping
     * labels can all be returned, in list order.
     */
    public ArrayList<AbstractTrade> findTradesAt(float x, float y, TradeList< ? extends AbstractTrade> trades, ArrayList<Candle> candles, Rect bounds, Context context) {
        ArrayList<AbstractTrade> tradesAtPoint = new ArrayList<AbstractTrade>();
        int tradeCount = trades.size();
        for (int i = 0; i < tradeCount; i++) {
            AbstractTrade trade = trades.valueAt(i);
            if (isInRange((int) getY(trade.getAmount().doubleValue()), bounds.bottom, bounds.top) && hitTest(x, y, trade, candles, bounds, context)) {
                tradesAtPoint.add(trade);
            }
        }
        return tradesAtPoint;
    }

    /**
     * Inclusive on both ends; note the order is (value, max, min), e.g. isInRange(5, 10, 0) is
     * true.
     */
    public boolean isInRange(double value, double max, double min) {
        return (value <= max && value >= min);
    }

    /**
     * Returns the rectangle covering the selected trade's cancel box and label, or null when no
     * drawn Trade is selected.
     */
    public final Rect drawTrades(Canvas g, TradeList< ? extends AbstractTrade> trades, AbstractTrade selectedTrade, TradeList<BigDecimal> prices, ArrayList<Candle> candles, Rect bounds, boolean exitTradeReminder, Context context) {
        textPaint.setTextSize(11 * (context.getResources().getDisplayMetrics()).density);
        // The text bounds of the sample price set the tag size for this whole pass; labelWidth is
        // 15/10 of its width in integer pixels.
        textPaint.getTextBounds("8,888.8", 0, 7, textBoundsRect);
        labelWidth = textBoundsRect.width() * 15 / 10;
        Rect highlightRect = null;
        int tradeCount = trades.size();
        for (int i = 0; i < tradeCount; i++) {
            AbstractTrade trade = trades.valueAt(i);
            // Selection is matched by trade id, not by object identity.
            boolean selected = (selectedTrade != null && selectedTrade.getTradeId() == trade.getTradeId());
            double price = trade.getAmount().doubleValue();
            // The selected entry is drawn without reminder fading and only when it is a Trade; a
            // selected order is skipped.
            if (selected) {
                if (trade instanceof Trade) {
                    drawTradeLines(g, price, trade, candles, bounds, context, true, false, prices);
                    highlightRect = new Rect(labelRect.left - labelRect.height(), labelRect.top, labelRect.right, labelRect.bottom);
                }
                continue;
            }
            if (trade instanceof Order) {
                drawEntryLabel(g, price, trade, candles, bounds, context, false, exitTradeReminder);
                continue;
            }
            drawTradeLines(g, price, trade, candles, bounds, context, false, exitTradeReminder, prices);
        }
        return highlightRect;
    }

    /**
     * Sets the selection border colour, orange while editing and cyan otherwise, before the empty
     * check. It then picks trade or order mode from the first entry's class name and applies that
     * mode's settings and colours to every entry.
     */
    public Rect drawIndicatorTrades(Canvas g, TradeList< ? extends AbstractTrade> trades, AbstractTrade selectedTrade, TradeList<BigDecimal> currentPrices, ArrayList<Candle> candles, int startIndex, int rightPadding, double minPrice, double maxPrice, Rect bounds, com.solnofen.fxtrade.lib.graphs.Indicator indicator, boolean exitTradeReminder, Context context, boolean isEditing) {
        if (isEditing) {
            selectedBorderPaint.setColor(ContextColors.getColor(context, R.color.orange_cp));
        } else {
            selectedBorderPaint.setColor(ContextColors.getColor(context, R.color.solnofen_cyan));
        }
        // An empty list draws nothing and returns null, leaving the size fields unchanged.
        if (trades.size() <= 0) {
            return null;
        }
        setupConversions(startIndex, rightPadding, minPrice, maxPrice, bounds);
        if (trades.valueAt(0).getClass().getSimpleName().equals("Trade")) {
            if (indicator.settings.containsKey(OpenTrades.TRIANGLE_SIZE)) {
                tradeScale = (float) indicator.settings.getDouble(OpenTrades.TRIANGLE_SIZE);
            } else {
                tradeScale = 1.0D;
            }
            if (indicator.settings.containsKey(OpenTrades.TRADE_SIZE_MULTIPLIER)) {
                // The multiplier m becomes 0.1 × (m − 1): m = 1 gives 0 (no price-based growth), m
                // = 3 gives 0.2.
                tradeSizeFactor = (float) (0.1D * (indicator.settings.getDouble(OpenTrades.TRADE_SIZE_MULTIPLIER) - 1.0D));
            } else {
                tradeSizeFactor = 0.0D;
            }
            buyLinePaint.setColor(indicator.bufferConfig[0].colour);
            sellLinePaint.setColor(indicator.bufferConfig[1].colour);
            gainLinePaint.setColor(indicator.bufferConfig[2].colour);
            lossLinePaint.setColor(indicator.bufferConfig[3].colour);
            trailingStopPaint.setColor(indicator.bufferConfig[4].colour);
            pinkLinePaint.setColor(indicator.bufferConfig[5].colour);
            return drawTrades(g, trades, selectedTrade, currentPrices, candles, bounds, exitTradeReminder, context);
        } else {
            if (indicator.settings.containsKey(OpenOrders.SQUARE_SIZE)) {
                orderScale = (float) indicator.settings.getDouble(OpenOrders.SQUARE_SIZE);
            } else {
                orderScale = 1.0D;
            }
            if (indicator.settings.containsKey(OpenOrders.ORDER_SIZE_MULTIPLIER)) {
                orderSizeFactor = (float) (0.1D * (indicator.settings.getDouble(OpenOrders.ORDER_SIZE_MULTIPLIER) - 1.0D));
            } else {
                orderSizeFactor = 0.0D;
            }
            buyLinePaint.setColor(indicator.bufferConfig[0].colour);
            sellLinePaint.setColor(indicator.bufferConfig[1].colour);
            return drawTrades(g, trades, selectedTrade, currentPrices, candles, bounds, exitTradeReminder, context);
        }
    }
}
