package com.solnofen.fxtrade.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.solnofen.fxtrade.core.model.action.RNAction;
import com.solnofen.fxtrade.core.model.action.ScreenDismissAction;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.RNActionMapper;
import unnamed.ReduxActionSelector;
import unnamed.TransactionHistoryActionHandler;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeActionTest {

    @Test
    public void actionFromAReactNativeScreenReachesTheAppsProcessor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JavaOnlyMap action = new JavaOnlyMap();
        action.putString("type", RNActionMapper.VIEW_FULL_TRANSACTION_HISTORY);

        ReduxActionSelector selector = new ReduxActionSelector(
                Collections.singletonList(new TransactionHistoryActionHandler()));
        assertTrue(selector.select(new RNActionMapper().map(action), activity));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }

    @Test
    public void actionNoProcessorTakesIsLeftToTheStringHandling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JavaOnlyMap payload = new JavaOnlyMap();
        payload.putBoolean(ScreenDismissAction.SOLNOFEN_ONE_CREATED, true);
        JavaOnlyMap action = new JavaOnlyMap();
        action.putString("type", RNActionMapper.SCREEN_DISMISS);
        action.putMap("payload", payload);

        RNAction mapped = new RNActionMapper().map(action);
        assertTrue(((ScreenDismissAction) mapped).wasSolnofenOneAccountCreated());
        ReduxActionSelector selector = new ReduxActionSelector(
                Collections.singletonList(new TransactionHistoryActionHandler()));
        assertFalse(selector.select(mapped, activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test(expected = IllegalStateException.class)
    public void unknownActionTypeIsRefusedByTheMapper() {
        JavaOnlyMap action = new JavaOnlyMap();
        action.putString("type", "LOGOUT");
        new RNActionMapper().map(action);
    }
}
