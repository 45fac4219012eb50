/*
 * Draws four stroked arcs around the view's centre, with their start angles and sweep driven by
 * the animator's scale and rotation values. setup must run before the view is drawn or animation
 * is toggled, because it creates the paint, reads the margin and builds the animator that draw and
 * the scheduling methods use. When the animator reports its end, the listener resets it and posts
 * a restart through the main-thread handler, so the animation loops until
 * setAnimationEnabled(false) stops it. The arc bounds are computed on the first draw and reused
 * until clearBounds.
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
import unnamed.InnerReticleAnimator;

public class InnerReticleView extends View {

    /**
     * Bound to the main looper, so scheduled starts run on the UI thread whichever thread calls
     * scheduleAsync.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public Paint paint;
    public Float margin;
    public RectF bounds;
    public InnerReticleAnimator animator;
    public boolean animationEnabled = true;
    /**
     * Holds the last posted start task, so scheduleNext can remove it before posting another and
     * at most one start from this field is queued.
     */
    public Runnable pendingTask;


    public InnerReticleView(Context context) {
        this(context, null, 0);
    }

    public InnerReticleView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public InnerReticleView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        bounds = null;
    }

    /**
     * Static entry used by the end listener in setup to queue the next loop.
     */
    public static void restartAnimation(InnerReticleView innerReticle) {
        innerReticle.scheduleAsync();
    }

    /**
     * The running and enabled check is repeated in advanceAnimation because either may change
     * between posting and running the task.
     */
    public final void scheduleNext() {
        if (!animator.isRunning() && animationEnabled) {
            if (pendingTask != null) {
                handler.removeCallbacks(pendingTask);
            }
            pendingTask = () -> advanceAnimation();
            handler.postDelayed(pendingTask, 0);
        }
    }

    public final void scheduleAsync() {
        // Even the check is deferred to a later pass of the main loop, so a call made from inside
        // the end callback is evaluated only after that callback returns.
        handler.post(() -> scheduleNext());
    }

    @SuppressLint("CanvasSize")
    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        // A square of side 2 × margin centred on the canvas; for a 400×300 canvas and margin 50
        // this gives (150, 100, 250, 200). It is cached, so a size change needs clearBounds first.
        if ( bounds == null ) {
            bounds = new RectF( canvas.getWidth() / 2.f - margin, canvas.getHeight() / 2.f - margin,
                    canvas.getWidth() / 2.f + margin, canvas.getHeight() / 2.f + margin );
        }

        // Both values are read fresh on every draw. With rotation 0 and progress 1, each arc
        // sweeps 45 degrees, starting at 67.5, 157.5, 247.5 and 337.5. With progress 0.5, each
        // sweeps 22.5 degrees from 33.75, 78.75, 123.75 and 168.75. Rotation adds rotation × 180
        // degrees to every start.
        float progress = animator.getScale();
        float rotation = animator.getRotation();

        // four arcs spaced a quarter turn apart
        canvas.drawArc( bounds, rotation * 180.f + progress * 67.5f, progress * 45.f, false, paint );
        canvas.drawArc( bounds, rotation * 180.f + progress * 157.5f, progress * 45.f, false, paint );
        canvas.drawArc( bounds, rotation * 180.f + progress * 247.5f, progress * 45.f, false, paint );
        canvas.drawArc( bounds, rotation * 180.f + progress * 337.5f, progress * 45.f, false, paint );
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
     * Enabling while the animator already runs does nothing; disabling stops it right away and
     * makes any queued start a no-op.
     */
    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
        if (enabled && !animator.isRunning()) {
            scheduleAsync();
        } else if (!this.animationEnabled) {
            animator.stop();
        }
    }

    /**
     * setAlpha comes after setColor because setColor replaces the whole ARGB value, alpha
     * included.
     */
    public void setup(final int color) {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAlpha(127);
        paint.setStrokeWidth(7.f);
        paint.setAntiAlias(true);

        Resources res = getContext().getResources();

        margin = res.getDimension(R.dimen.mb_inner_reticle_margin);

        animator = new InnerReticleAnimator(this);
        // Resetting before the restart lets the next start begin from the animator's initial
        // state.
        animator.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.reset();
                InnerReticleView.restartAnimation(InnerReticleView.this);
            }
        });
    }

}
