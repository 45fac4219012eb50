package com.solnofen.fxtrade.util;

import android.os.Looper;

public class ThreadUtil {
	
	/**
	 * Asserts that the current thread is the main thread.
	 */
	public static void assertMainThread(String errorStr){
		if(!isMainThread()){
			throw new RuntimeException(errorStr != null ? errorStr : "Must be called from main thread");
		}
	}

	public static boolean isMainThread() {
		// Threads without a Looper get null here, so they never count as main.
		return Looper.myLooper() == Looper.getMainLooper();
	}


}
