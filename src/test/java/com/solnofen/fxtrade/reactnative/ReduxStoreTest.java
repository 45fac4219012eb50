/*
 * Starts the app's React Native context under Robolectric, takes the ReduxStore native module from
 * it and resumes a plain activity as its host, then dispatches a screen-dismiss action the way a
 * React Native screen would. The store's answer is read back from the events
 * DeviceEventManagerModule recorded, and the store's companion flag is checked once the exchange
 * is done.
 */
package com.solnofen.fxtrade.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.solnofen.fxtrade.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.RNActionMapper;

/** J19: an action a React Native screen dispatches reaches the app's processor through the store. */
@RunWith(RobolectricTestRunner.class)
public class ReduxStoreTest {

    @Test
    public void screenDismissFromReactNativeIsHandledAndAnsweredToTheStore() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        // The context is read on the next line without any looper run, so the test needs it to be
        // current as soon as this call returns.
        manager.createReactContextInBackground();
        ReactContext context = manager.getCurrentReactContext();
        ReduxStore store = context.getNativeModule(ReduxStore.class);
        assertNotNull("the app's React Native package registers the store", store);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A host activity is resumed before ready() and dispatch, so the store has a current
        // activity for the exchange.
        manager.onHostResume(activity);
        store.ready();
        // Events sent so far, including any that ready() sent, are cleared so that get(0) below is
        // the answer to this dispatch alone.
        DeviceEventManagerModule.clearEmittedEvents();

        JavaOnlyMap action = new JavaOnlyMap();
        action.putString("type", RNActionMapper.SCREEN_DISMISS);
        store.dispatch(action);

        DeviceEventManagerModule.Event answer = DeviceEventManagerModule.getEmittedEvents().get(0);
        assertEquals("dispatch", answer.name);
        assertEquals("SCREEN_DID_DISMISS", ((ReadableMap) answer.data).getString("type"));
        // After the round trip the store's companion canDispatch flag must be set.
        assertTrue(ReduxStore.Companion.getCanDispatch());
    }
}
