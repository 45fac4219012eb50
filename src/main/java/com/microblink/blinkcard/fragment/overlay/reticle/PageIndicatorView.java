/*
 * Draws a horizontal row of filled dots centred in the view, one per page up to eight, with the
 * active page opaque and the others at alpha 60. setup must be called before drawing, because it
 * creates the paint and reads the radius and margin dimensions. setActivePage only stores the
 * index and does not invalidate the view, so a new highlight shows on the next redraw. In
 * right-to-left layouts the highlighted index is mirrored.
 */
package com.microblink.blinkcard.fragment.overlay.reticle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.microblink.blinkcard.library.R;

public class PageIndicatorView extends View {

    public Paint mPaint;

    public float radius;
    /**
     * Capped at 8 by setup; 0 or a negative count draws nothing.
     */
    public int pageCount;
    public float margin;
    public int activePage = 0;

    public PageIndicatorView(Context context) {
        this(context, null, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("CanvasSize")
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final int canvasWidth = canvas.getWidth();
        final int canvasHeight = canvas.getHeight();

        float center_x = canvasWidth/2.0f;
        float center_y = canvasHeight/2.0f;

        if (pageCount > 1) {
            int middle = pageCount / 2;
            for (int i = 0; i < pageCount; i++) {
                float x;
                if (i < middle) {
                    // Dot centres are radius + margin apart. With 4 pages, a step of 20 and a
                    // centre of 100, the dots fall at 70, 90, 110 and 130. With 3 pages they fall
                    // at 80, the centre 100, and 120.
                    x = center_x - (radius + margin) * (pageCount - 1 - i * 2) / 2.0f;
                } else if (pageCount % 2 != 0 && i == middle) {
                    x = center_x;
                } else {
                    x = center_x + (radius + margin) * (pageCount - 1 - (pageCount - i - 1) * 2) / 2.0f;
                }
                // Under RTL the mirrored index pageCount - i - 1 is compared, so activePage 0
                // lights the rightmost dot.
                if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    if (pageCount - i - 1 != activePage)
                        mPaint.setAlpha(60);
                    else
                        mPaint.setAlpha(255);
                } else {
                    if (i != activePage) {
                        mPaint.setAlpha(60);
                    } else {
                        mPaint.setAlpha(255);
                    }
                }
                canvas.drawCircle(x, center_y, radius, mPaint);
            }
        } else if (pageCount == 1) {
            canvas.drawCircle(center_x, center_y, radius, mPaint);
        }
    }

    public void setActivePage(int activePage) {
        this.activePage = activePage;
    }

    public void setup(final int color, int pageCount) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);

        // Any count above 8 draws exactly 8 dots.
        this.pageCount = Math.min(pageCount, 8);

        Resources res = getContext().getResources();

        radius = res.getDimension(R.dimen.mb_page_indicator_radius);
        margin = res.getDimension(R.dimen.mb_page_indicator_margin);

    }
}
