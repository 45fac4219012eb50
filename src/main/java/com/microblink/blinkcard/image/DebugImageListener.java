package com.microblink.blinkcard.image;

import android.os.Parcelable;

import unnamed.DebugImageConsumer;

/**
 * Listener that handles delivery of debug images.
 */
public interface DebugImageListener extends DebugImageConsumer, Parcelable {}
