/*
 * Draws a faint ring segment plus a 45-degree head arc around the centre, both driven by
 * ProgressAnimator values. The extension sets how far the base arc sweeps from angle 0, and the
 * rotation positions the head. setup must run first to create the paint, margin and animator. An
 * end listener resets the animator and queues a restart on the main-thread handler, so it loops
 * until setAnimationEnabled(false).
 */
package com.microblink.blinkcard.fragment.overlay.reticle;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.microblink.blinkcard.library.R;

import unnamed.AnimationEndListener;
import unnamed.ProgressAnimator;

public class ProgressView extends View {

    public final Handler handler = new Handler(Looper.getMainLooper());

    public Paint paint;
    public Float margin;
    public RectF bounds;
    public ProgressAnimator animator;
    public boolean animationEnabled = true;
    public Runnable pendingTask;
    /**
     * Captured in setup after setAlpha(127), so it holds 127, and it is restored before each base
     * arc.
     */
    public int baseAlpha;

    public ProgressView(Context context) {
        this(context, null, 0);
    }

    public ProgressView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ProgressView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.bounds = null;
    }

    public static void restartAnimation(ProgressView progress) {
        progress.scheduleAsync();
    }

    public final void scheduleNext() {
        if (!animator.isRunning() && animationEnabled) {
            if (pendingTask != null) {
                handler.removeCallbacks(pendingTask);
            }
            // Replacing the previous pending task keeps repeated calls from queuing several starts
            // through this field.
            pendingTask = () -> advanceAnimation();
            handler.postDelayed(pendingTask, 0);
        }
    }

    public final void scheduleAsync() {
        handler.post(() -> scheduleNext());
    }

    @SuppressLint("CanvasSize")
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The square has side 2 × margin and is cached until clearBounds, so the view needs it
        // after a size change.
        if (bounds == null) {
            bounds = new RectF(canvas.getWidth() / 2.f - margin,
                    canvas.getHeight() / 2.f - margin,
                    canvas.getWidth() / 2.f + margin,
                    canvas.getHeight() / 2.f + margin);
        }

        float rotation = animator.getRotation();
        float extendAnimation = animator.getExtension();

        // The shared paint still carries the head's alpha from the previous draw, so the base
        // alpha has to be set again first.
        paint.setAlpha(baseAlpha);
        // Angles run clockwise from the 3 o'clock position: an extension of 0.5 sweeps 0 to 180
        // degrees, and 1 gives a full circle.
        canvas.drawArc(bounds, 0, extendAnimation * 360, false, paint);

        paint.setAlpha(animator.getHeadOpacity() * 255);
        // A rotation of 0.25 places the head from 90 to 135 degrees.
        canvas.drawArc(bounds, rotation * 360, 45, false, paint);
    }

    public final void advanceAnimation() {
        if (!animator.isRunning() && animationEnabled) {
            animator.start();
        }
    }

    public void clearBounds() {
        bounds = null;
    }

    /**
     * Disabling stops the animator; enabling while it runs leaves it alone.
     */
    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
        if (enabled && !animator.isRunning()) {
            scheduleAsync();
        } else if (!this.animationEnabled) {
            animator.stop();
        }
    }

    public void setup(final int color) {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAlpha(127);
        paint.setStrokeWidth(6.f);
        paint.setAntiAlias(true);

        Resources res = getContext().getResources();

        // Reads the same dimension as the inner reticle margin, so both rings get the same radius.
        margin = res.getDimension(R.dimen.mb_inner_reticle_margin);
        baseAlpha = paint.getAlpha();

        animator = new ProgressAnimator(this);
        animator.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.reset();
                ProgressView.restartAnimation(ProgressView.this);
            }
        });
    }

}
