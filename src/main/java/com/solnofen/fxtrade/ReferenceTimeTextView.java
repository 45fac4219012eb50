/*
 * Shows a timestamp as abbreviated relative text while it is within an hour of now, and as HH:mm
 * beyond that, refreshing the text every minute while the view is attached and visible. The
 * attach, detach and visibility callbacks call startUpdates and stopUpdates, which post or remove
 * a RelativeTimeUpdater on the view's Handler. The updater holds the view weakly and keeps its own
 * copy of the reference time. stopUpdates clears that weak reference so that a runnable still in
 * the queue does nothing, and the next startUpdates then builds a fresh updater.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

public class ReferenceTimeTextView extends AppCompatTextView {
    public Handler handler = new Handler();
    public boolean updating = false;
    public RelativeTimeUpdater updater;
    public long referenceTime;
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    
    public ReferenceTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReferenceTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpdates();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopUpdates();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // GONE and INVISIBLE stop the minute ticks, and VISIBLE restarts them, which also
        // refreshes the text at once.
        if (visibility == GONE || visibility == INVISIBLE)
            stopUpdates();
        else
            startUpdates();
    }

    public void setReferenceTime(long timestamp) {
        referenceTime = timestamp;
        // When updates were running, stopping clears the old updater, so startUpdates builds a new
        // one that carries the new timestamp.
        stopUpdates();
        startUpdates();
        updateText();
    }

    public final void startUpdates() {
        // A missing or cleared updater is replaced, and otherwise the existing one is posted
        // again.
        if (updater == null || updater.isViewCleared())
            updater = new RelativeTimeUpdater(this, referenceTime);
        handler.post(updater);
        updating = true;
    }

    public final void stopUpdates() {
        if (updating) {
            updater.clearView();
            handler.removeCallbacks(updater);
            updating = false;
        }
    }

    public static class RelativeTimeUpdater implements Runnable {
        public final WeakReference<ReferenceTimeTextView> viewRef;
        public long referenceTime;

        public RelativeTimeUpdater(ReferenceTimeTextView view, long referenceTime){
            this.referenceTime = referenceTime;
            viewRef = new WeakReference<>(view);
        }

        public void clearView() {
            viewRef.clear();
        }

        public boolean isViewCleared() {
            return viewRef.get() == null;
        }

        @Override
        public void run() {
            ReferenceTimeTextView view = viewRef.get();
            if (view == null) return;

            // update time every minute if time < 1 hour
            if (Math.abs(System.currentTimeMillis() - referenceTime) < DateUtils.HOUR_IN_MILLIS) {
                // Because of Math.abs, future timestamps also tick. Once the time is more than an
                // hour away, the text is HH:mm and needs no per-minute refresh, so the repost
                // chain ends.
                ReferenceTimeTextView.getHandler(view).postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
            }

            refreshText(view);
        }
    }

    public final void updateText() {
        long elapsed = 0;
        long now = System.currentTimeMillis();
        CharSequence text;
        if((elapsed = Math.abs(now - referenceTime)) > DateUtils.HOUR_IN_MILLIS) {
            text = timeFormat.format(referenceTime);
        } else {
            // The elapsed value is reused as the minimum resolution. Within one minute it is 0, so
            // seconds can be reported; otherwise whole minutes are the smallest unit.
            elapsed = (elapsed <= DateUtils.MINUTE_IN_MILLIS) ? 0 : DateUtils.MINUTE_IN_MILLIS;
            text = DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(), elapsed, DateUtils.FORMAT_ABBREV_RELATIVE);
        }
        setText(text);
    }

    public static Handler getHandler(ReferenceTimeTextView view) {
        return view.handler;
    }

    public static void refreshText(ReferenceTimeTextView view) {
        view.updateText();
    }

}
