/*
 * Draws one filled rounded rectangle whose size, corner radius and theme-resolved fill colour are
 * all read once in the constructor.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ThemeColors;

public class SwipeImageView extends View {

    public final float cornerRadius;
    public final RectF bounds;
    public final Paint paint;

    public SwipeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The rectangle is anchored at the origin with a fixed size from dimension resources, not
        // the view's measured size.
        bounds = new RectF(0, 0, getResources().getDimension(R.dimen.swipe_image_width), getResources().getDimension(R.dimen.swipe_image_height));
        paint = new Paint();
        paint.setColor(ThemeColors.resolveColor(context, R.attr.colorBackgroundCell));
        cornerRadius = getResources().getDimension(R.dimen.swipe_piece_corner_radius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only this rounded rectangle is painted.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }
}
