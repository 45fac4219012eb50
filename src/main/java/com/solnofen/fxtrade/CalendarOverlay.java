/*
 * Draws a translucent circle over the selected date in a month grid of seven columns and six rows
 * that sits below a height offset. Nothing is drawn while hidden, before the offset is set, or
 * before a date is given.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import hirondelle.date4j.DateTime;

public class CalendarOverlay extends View {
    private static final int OVERLAY_ALPHA = 100;
    private static final int WEEKDAYS = 7;
    private static final int WEEKS = 6;

    Paint mPaint;
    /**
     * -1 means not yet measured; onDraw skips drawing until setHeightOffset supplies a real value.
     */
    float mHeightOffset = -1; // will have an actual height at runtime
    boolean mHide;
    DateTime mDateTime;

    public CalendarOverlay(Context context) {
        super(context);
        init();
    }

    public CalendarOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setHeightOffset(float heightOffSet) {
        mHeightOffset = heightOffSet;
    }

    public void setSelectedDate(DateTime dateTime) {
        mHide = false;
        mDateTime = dateTime;
        invalidate();
    }

    public void hide() {
        mHide = true;
        invalidate();
    }

    public void show() {
        mHide = false;
        invalidate();
    }

    protected void init() {
        mPaint = new Paint();
        mPaint.setColor(this.getResources().getColor(R.color.buy_sell_divider));
        mPaint.setAlpha(OVERLAY_ALPHA);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHide || mHeightOffset == -1 || mDateTime == null) return;

        DateTime firstDayOfMonth = mDateTime.getStartOfMonth();
        // Steps back to the start of the first week, so the grid's first cell may belong to the
        // previous month; if the month starts on weekday 4, it moves back 3 days.
        firstDayOfMonth = firstDayOfMonth.minusDays(firstDayOfMonth.getWeekDay() - 1);
        int width = this.getWidth();
        float height = this.getHeight() - mHeightOffset;
        // The division is integer, so a width of 705 gives 100 per column, the same as 700.
        float xIncrement = width / WEEKDAYS;
        float yIncrement = height / WEEKS;
        float radius = xIncrement / 3;
        
        // Weekday 3 with 100 per column gives 3 * 100 - 50 = 250, the center of the third column.
        float xLoc = mDateTime.getWeekDay() * xIncrement - xIncrement / 2;
        // The row index is counted from the grid's first cell, and the center is pushed down by
        // the offset to clear the area above the grid.
        float yLoc = mDateTime.getWeekIndex(firstDayOfMonth) * yIncrement + mHeightOffset - yIncrement / 2;
        canvas.drawCircle(xLoc, yLoc, radius, mPaint);
    }
}
