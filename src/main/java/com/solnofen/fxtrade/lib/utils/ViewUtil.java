package com.solnofen.fxtrade.lib.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

	/**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static int GenerateUniqueViewId() {

    	// API 17 and later use the platform generator; older versions use this class's own
    	// counter.
    	if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ){
    		return View.generateViewId();
    	}
    	else {
    		// If another thread changes the counter between get and compareAndSet, the loop
    		// retries, so concurrent callers never receive the same value.
    		for (;;) {
    			final int result = sNextGeneratedId.get();
    			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
    			int newValue = result + 1;
    			// After 0x00FFFFFF the counter wraps, so IDs can repeat.
    			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
    			if (sNextGeneratedId.compareAndSet(result, newValue)) {
    				return result;
    			}
    		}
    	}
    }
    
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);


}
