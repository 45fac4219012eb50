/*
 * Runs a touch-driven drag of a bitmap over registered drop targets inside a workspace host.
 * startDrag records the drag in dragOptions, shows a DragView and calls moveDrag. handleDragTouch
 * then feeds clamped touch points to moveDrag, which hit-tests targets, sends enter, over and exit
 * events and reschedules a delayed LongPressTask. The drag ends when ACTION_UP runs finishDrop and
 * endDrag, or when ACTION_CANCEL runs cancelDrag. handleTouch records the down position that
 * startDrag falls back on. The dragging flag, dragOptions and currentTarget are shared state, and
 * the listener must be set before a drag starts because moveDrag queries it on every move.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

public class DragController {
    public static int sActiveCount;
    /**
     * Scratch rectangle that findDropTarget reuses for each target's hit area, so no Rect is
     * allocated per move.
     */
    public Rect hitRect = new Rect();
    public Activity activity;
    public WorkspaceFragment host;

    public DragCallbacks listener;
    /**
     * Output buffer of findDropTarget; after a hit it holds the touch point relative to the found
     * target, which moveDrag and finishDrop copy into dragOptions.
     */
    public final int[] location = new int[2];
    /**
     * findDropTarget searches these from last to first, so a target added later wins where hit
     * areas overlap.
     */
    public ArrayList<DropTarget> dropTargets = new ArrayList<>();
    public ArrayList<DragListener> dragListeners = new ArrayList<>();
    public final Vibrator vibrator;

    // allowed long press states
    private static final int LONG_PRESS_NONE = 0;
    private static final int LONG_PRESS_WAITING = 1;

    /**
     * Only LONG_PRESS_WAITING makes cancelLongPress reset the state and tell the drag layer that
     * the press was cancelled.
     */
    public int longPressState = LONG_PRESS_NONE;
    /**
     * Single reusable task; moveDrag removes it from the handler before each repost, so at most
     * one run is pending.
     */
    public LongPressTask longPressTask = new LongPressTask();
    public VelocityTracker velocityTracker;
    public DropTarget.DragOptions dragOptions;
    public DropTarget currentTarget;
    public boolean dragging;
    /**
     * Previous point seen by moveDrag, used to add each step's length to totalDistance; startDrag
     * seeds it with the down position.
     */
    public int[] lastPosition = new int[2];

    /**
     * Wall-clock milliseconds of the last ACTION_UP seen by handleTouch; -1 until then.
     */
    public long lastTapTime = -1;

    public int dragThreshold;


    /**
     * Path length in pixels since startDrag, with each step truncated to int when added; moveDrag
     * uses it to pick the long-press delay.
     */
    public int totalDistance = 0;

    public Handler handler;

    /**
     * Shared result array of clampToVisible; each call overwrites it, so callers copy the two
     * values at once.
     */
    public int[] clampedPosition = new int[2];

    public Rect visibleRect = new Rect();

    public IBinder windowToken;
    /**
     * Last clamped ACTION_DOWN point; startDrag uses it as the touch position and as the fallback
     * for localX and localY.
     */
    public int downX;
    public int downY;
    public InputMethodManager inputMethodManager;

    public View rootView;

    public DragController(Activity activity, WorkspaceFragment host) {
        Resources r = activity.getResources();

        this.host = host;
        this.activity = activity;
        // Bound to the looper of the constructing thread; the long-press task is posted here.
        handler = new Handler();
        velocityTracker = VelocityTracker.obtain();
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        float density = r.getDisplayMetrics().density;
        // Converts the resource value from density-independent units to pixels, e.g. a value of 10
        // at density 2.0 gives 20.
        dragThreshold = (int)(r.getInteger(R.integer.drag_threshold) * density);
    }

    public static DragCallbacks getListener(DragController controller){
        return controller.listener;
    }

    /**
     * Forwards focus moves that nobody handled to the view set by setRootView; returns false when
     * none is set.
     */
    public boolean onUnhandledMove(View focused, int direction) {
        return rootView != null && rootView.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Starts a drag.
     *
     * @param bitmap - Image to be used as the drag image
     * @param localX X position from which the image was dragged, or -1 together with localY to use the last down position
     * @param localY Y position from which the image was dragged, or -1 together with localX to use the last down position
     * @param accessibilityHandler - Handler notified when the drag is dropped or cancelled
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action passed to the drag listeners
     * @param dragVisualizeOffset The offset from the touch point to position the drag visualization, or null
     * @param dragRegion The region of the drag view within which the touch was initiated,
     *                   or null
     * @param initialDragViewScale The scale to apply to the drag view initially
     */
    public void startDrag(Bitmap bitmap, int localX, int localY,
                               DropHandler accessibilityHandler, Object dragInfo, int dragAction, Point dragVisualizeOffset,
                               Rect dragRegion, float initialDragViewScale) {
        // Both values must be -1 to fall back to the down point; a single -1 is used as a real
        // coordinate.
        if (localX == -1 && localY == -1) {
            localX = downX;
            localY = downY;
        }

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Hides the soft keyboard for windowToken before the drag appears.
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);

        // Notify anyone listening that a drag has started
        for (DragListener listener : dragListeners) {
            listener.onDragStart(accessibilityHandler, dragInfo, dragAction);
        }

        // offsetX and offsetY place the DragView relative to the finger, while the copies in
        // dragOptions also subtract the drag region's top-left. For example, downX 120, localX 100
        // and region left 8 give a view offset of 20 and an options offset of 12.
        int offsetX = downX - localX;
        int offsetY = downY - localY;
        int dragRegionLeft = dragRegion == null ? 0 : dragRegion.left;
        int dragRegionTop = dragRegion == null ? 0 : dragRegion.top;

        // Resets per-drag state: totalDistance restarts so the long-press delay is measured from
        // this drag, and lastPosition starts at the down point so the first moveDrag step adds
        // nothing.
        dragging = true;
        totalDistance = 0;
        lastPosition[0] = downX;
        lastPosition[1] = downY;
        dragOptions = new DropTarget.DragOptions();
        dragOptions.started = false;

        dragOptions.offsetX =  downX - (localX + dragRegionLeft);
        dragOptions.offsetY = downY - (localY + dragRegionTop);
        dragOptions.dropHandler = accessibilityHandler;
        dragOptions.dragInfo = dragInfo;

        // start the vibration.
        vibrator.vibrate(15);

        // The drag view is stored in dragOptions, which is how moveDrag moves it and endDrag
        // removes it.
        DragView dv = dragOptions.dragView = new DragView(activity, bitmap, offsetX, offsetY, 0, 0, bitmap.getWidth(), bitmap.getHeight(),  initialDragViewScale, this.host);

        if (dragVisualizeOffset != null) {
            // The Point and Rect are copied, so later changes by the caller do not affect the drag
            // view.
            dv.setDragVisualizeOffset(new Point(dragVisualizeOffset));
        }
        if (dragRegion != null) {
            dv.setDragRegion(new Rect(dragRegion));
        }

        // Showing the view and running one moveDrag at the down point sends the first enter and
        // over events and schedules the first tap or long-press check.
        dv.show(downX, downY);
        moveDrag(downX, downY);
    }

    public void setListener(DragCallbacks listener) {
        this.listener = listener;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Sets the view that should handle move events.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Add a DragListener
     */
    public void addDragListener(DragListener listener) {
        dragListeners.add(listener);
    }

    /**
     * Remove a previously installed DragListener.
     */
    public void removeDragListener(DragListener listener) {
        dragListeners.remove(listener);
    }

    /**
     * Add a DropTarget to the list of potential places for the user to drop.
     */
    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    /**
     * Remove the DropTarget from the list of potential places for the user to drop.
     */
    public void removeDropTarget(DropTarget dropTarget) {
        dropTargets.remove(dropTarget);
    }

    /**
     * Forces drag to end.
     */
    public void cancelDrag() {
        // currentTarget is exited first, so it sees the drag leave before the drop handler learns
        // of the cancel.
        if (dragging && currentTarget != null) {
            currentTarget.onDragExit(dragOptions);
        }

        // Mark the drag as cancelled and notify the drop handler
        if(dragging) {
            // With animateOnEnd false, endDrag removes the view and sends onDragEnd at once; the
            // handler receives a null view and success false.
            dragOptions.animateOnEnd = false;
            dragOptions.cancelled = true;
            dragOptions.started = true;
            dragOptions.dropHandler.onDropped(null, dragOptions, false, false);
        }

        // Runs even when no drag is active; in that case it only recycles the velocity tracker.
        endDrag();
    }

    public void refreshDrag() {
        // Replays moveDrag with the coordinates last stored in dragOptions, which re-checks the
        // target and reposts the long-press task.
        if (dragging) {
            moveDrag(dragOptions.touchX, dragOptions.touchY);
        }
    }

    public final void cancelLongPress() {
        // The pending task is always removed; the state, the mode and the drag-layer notice change
        // only while a press is waiting.
        handler.removeCallbacks(longPressTask);
        // Reset the long press state if one is pending
        if (longPressState == LONG_PRESS_WAITING) {
            longPressState = LONG_PRESS_NONE;
            longPressTask.setMode(LongPressTask.LONG_PRESS_MODE);

            host.getDragLayer().onLongPressCancelled();
        }
    }

    /**
     * Removes the drag view and notifies listeners that the drag ended.
     */
    public void abortDrag(DragView view) {
        // Unlike endDrag, this leaves the dragging flag and dragOptions untouched.
        view.remove();

        for(DragListener listener : dragListeners) {
            listener.onDragEnd();
        }
    }

    public boolean handleTouch(MotionEvent ev) {
        // Every event goes to the velocity tracker, which obtains a new one if endDrag recycled
        // the old one.
        addMovement(ev);

        final int action = ev.getAction();
        float touchX = ev.getX();
        float touchY = ev.getY();

        // Coordinates are clamped into the drag layer's visible area before any use.
        int[] clampedTouch = clampToVisible(touchX, touchY);
        final int x = clampedTouch[0];
        final int y = clampedTouch[1];

        // getAction is compared raw, and ACTION_MOVE is not handled here; moves reach moveDrag
        // through handleDragTouch.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A new press forgets the previous target, so the next moveDrag sends onDragEnter
                // again.
                currentTarget = null;
                break;
            case MotionEvent.ACTION_UP:
                // lastTapTime is written even when no drag is running; endDrag then only recycles
                // the tracker.
                lastTapTime = System.currentTimeMillis();
                if(dragging) {
                    finishDrop(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }

        // Returns false after ACTION_UP or ACTION_CANCEL, because both end the drag.
        return dragging;
    }

    public boolean handleKey(KeyEvent event) {
        // Key events are consumed while a drag is in progress.
        return dragging;
    }

    public boolean handleDragTouch(MotionEvent ev) {
        // Outside a drag nothing is consumed; during a drag every event is consumed by returning
        // true.
        if (!dragging) return false;

        addMovement(ev);

        int action = ev.getAction();
        float touchX = ev.getX();
        float touchY = ev.getY();

        int[] clampedTouch = clampToVisible(touchX, touchY);
        int x = clampedTouch[0];
        int y = clampedTouch[1];

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The final point goes through moveDrag first so the drop sees the up position.
                // The long-press task that moveDrag just reposted is then removed, so no tap or
                // long press fires after release.
                moveDrag(x, y);
                handler.removeCallbacks(longPressTask);
                if(dragging) {
                    finishDrop(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                moveDrag(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                // The pending task is removed before cancelDrag, so it cannot fire on a cancelled
                // drag.
                handler.removeCallbacks(longPressTask);
                cancelDrag();
                break;
        }

        return true;
    }

    public final void finishDrop(float touchX, float touchY) {
        int x = (int) touchX;
        int y = (int) touchY;
        boolean success = false;

        // findDropTarget leaves location relative to the target it hit, and that point becomes the
        // drop point in dragOptions.
        DropTarget dropTarget = findDropTarget(x, y, location);
        dragOptions.touchX = location[0];
        dragOptions.touchY = location[1];

        if(dropTarget != null) {
            // started is set only when a target was hit, and acceptDrop must return true before
            // onDrop is called.
            dragOptions.started = true;
            if(dropTarget.acceptDrop(dragOptions)) {
                success = true;
                dropTarget.onDrop(dragOptions);
            }
        }

        // The handler is told on every drop. It receives the target cast to View, or null when
        // nothing was hit, and animateBack is always false.
        dragOptions.dropHandler.onDropped((View) dropTarget, dragOptions, false, success);
    }

    public final void moveDrag(int x, int y) {
        // The drag view moves on every event, before hit-testing.
        dragOptions.dragView.move(x, y);

        DropTarget newTarget = findDropTarget(x, y, location);
        dragOptions.touchX = location[0];
        dragOptions.touchY = location[1];

        if (newTarget != null) {
            // A child target, when one is offered, replaces its parent for enter, over and exit
            // events.
            DropTarget childTarget = newTarget.getChildTarget(dragOptions);
            if (childTarget != null) {
                newTarget = childTarget;
            }

            // Enter and exit fire only when the target changes; onDragOver fires on every move
            // over a target.
            if(currentTarget != newTarget) {
                if (currentTarget != null) {
                    currentTarget.onDragExit(dragOptions);
                }

                newTarget.onDragEnter(dragOptions);
            }
            newTarget.onDragOver(dragOptions);
        } else {
            // Leaving every target exits the previous one, and currentTarget becomes null.
            if (currentTarget != null) {
                currentTarget.onDragExit(dragOptions);
            }
        }

        currentTarget = newTarget;

        // The platform's window touch slop, scaled for the screen, decides whether the drag has
        // moved far enough to count as moving.
        int dragTouchSlop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();

        // Adds the straight-line length of this step, truncated to int by the compound assignment;
        // a step from (0,0) to (3,4) adds 5.
        totalDistance += Math.sqrt(
                Math.pow(lastPosition[0] - x, 2) +
                Math.pow(lastPosition[1] - y, 2)
        );

        lastPosition[0] = x;
        lastPosition[1] = y;

        // A drag that has moved less than the slop in total waits 600 ms; one that has moved
        // further waits 300 ms.
        int longPressTime = 300;
        if(totalDistance < dragTouchSlop) {
            longPressTime = 600;
        }

        // The task is reposted on every move, so it runs only after the pointer rests for the full
        // delay. canTap takes precedence over canLongPress, and when neither holds, any pending
        // press is cancelled.
        handler.removeCallbacks(longPressTask);
        if(listener.canTap(dragOptions)) {
            longPressTask.setMode(LongPressTask.TAP_MODE);
            handler.postDelayed(longPressTask, longPressTime);
        } else if(listener.canLongPress(dragOptions)) {
            longPressTask.setMode(LongPressTask.LONG_PRESS_MODE);
            handler.postDelayed(longPressTask, longPressTime);
        } else {
            cancelLongPress();
        }

        // Invalidates the host's cell layout after each move.
        host.invalidateCells();
    }

    public final void endDrag() {
        // Guarded by dragging, so the view is removed and listeners are told only once, even if
        // both cancelDrag and ACTION_UP end the drag.
        if(dragging) {
            dragging = false;
            cancelLongPress();

            // With animateOnEnd true, the DragOptions default, the view is not removed and
            // onDragEnd is not sent here. cancelDrag clears the flag so that both happen at once.
            boolean animateOnEnd = false;
            if(dragOptions.dragView != null) {
                animateOnEnd = dragOptions.animateOnEnd;
                if(!animateOnEnd) {
                    dragOptions.dragView.remove();
                }

                // dragView is cleared in either case, so dragOptions no longer refers to it.
                dragOptions.dragView = null;
            }

            if(!animateOnEnd) {
                for(DragListener listener : dragListeners) {
                    listener.onDragEnd();
                }
            }
        }

        // The tracker is recycled on every call; addMovement obtains a new one on the next event.
        recycleVelocityTracker();
    }

    public final DropTarget findDropTarget(int x, int y, int[] loc) {
        DropTarget target = null;
        Rect r = hitRect;
        ArrayList<DropTarget> dropTargets = this.dropTargets;

        // Searches from the last added target back, skipping targets that refuse drops.
        for(int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget t = dropTargets.get(i);

            if(!t.acceptsDrops()) continue;

            t.getHitRect(r);
            t.getLocation(loc);
            // Shifts the hit rect by the difference between getLocation and getLeft/getTop. For
            // example, a rect at left 10 with getLeft 10 and location 50 moves by 40 to left 50.
            r.offset(loc[0] - t.getLeft(), loc[1] - t.getTop());

            // The raw point is stored before getChildTarget is asked, so the child lookup sees the
            // touch position.
            dragOptions.touchX = x;
            dragOptions.touchY = y;

            if(r.contains(x, y)) {
                target = t;
                break;
            }
        }

        if(target != null) {
            DropTarget targetChild = target.getChildTarget(dragOptions);

            if(targetChild != null) {
                targetChild.getLocation(loc);
                target = targetChild;
            }

            // Turns loc into the touch point relative to the chosen target or child, e.g. x 130
            // with a location of 100 gives 30; when nothing is hit, loc keeps the last location
            // read.
            loc[0] = x-loc[0];
            loc[1] = y-loc[1];
        }

        return target;
    }

    public final int[] clampToVisible(float touchX, float touchY) {
        host.getDragLayer().getLocalVisibleRect(visibleRect);
        // Clamps each coordinate into [left, right - 1] and [top, bottom - 1]. For example, with a
        // visible rect from 0 to 1080, a touch at 1200 becomes 1079 and one at -5 becomes 0.
        clampedPosition[0] = (int) Math.max(visibleRect.left,
                Math.min(touchX, visibleRect.right - 1));
        clampedPosition[1] = (int) Math.max(visibleRect.top,
                Math.min(touchY, visibleRect.bottom - 1));

        return clampedPosition;
    }

    public final void addMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    public final void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    public class LongPressTask implements Runnable {
        public static final int TAP_MODE = 0;
        public static final int LONG_PRESS_MODE = 1;

        public int mode;

        @Override
        public void run() {
            // Runs on the handler after the delay chosen by moveDrag, and calls onTap or
            // onLongPress according to mode.
            if(listener != null) {
                if(mode == TAP_MODE) {
                    listener.onTap();
                } else {
                    listener.onLongPress();
                }

                // While the drag is still running, refreshDrag runs moveDrag, which can post this
                // task again, so the callback repeats for as long as the listener keeps allowing
                // it.
                if(DragController.this.isDragging()) {
                    refreshDrag();
                }
            }
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    /**
     * startDrag notifies these listeners before it sets the drag state, and endDrag or abortDrag
     * notifies them when the drag ends.
     */
    public interface DragListener {
        /**
         * A drag has begun
         *
         * @param target The drop handler of the drag
         * @param dragInfo Data associated with the object being dragged
         * @param dragAction The drag action that was triggered by this drag
         */
        void onDragStart(DropHandler target, Object dragInfo, int dragAction);

        /**
         * A drag has ended
         */
        void onDragEnd();
    }
}
