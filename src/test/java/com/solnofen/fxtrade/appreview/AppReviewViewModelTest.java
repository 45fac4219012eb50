package com.solnofen.fxtrade.appreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.review.ReviewManager;
import com.solnofen.appreview.ui.GoogleInAppReviewManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AppReviewEvent;
import unnamed.Idle;
import unnamed.NotNow;
import unnamed.ReviewPreferences;
import unnamed.ShowEnjoyDialog;

@RunWith(RobolectricTestRunner.class)
public class AppReviewViewModelTest {
    private final List<AnalyticsEvent> tracked = new ArrayList<>();

    private AppReviewViewModel viewModel() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("FXTrade_Preferences", Context.MODE_PRIVATE);
        // Records the events tracked; any other tracker call does nothing.
        AnalyticsTracker tracker = (AnalyticsTracker) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AnalyticsTracker.class}, (proxy, method, args) -> {
                    if (method.getName().equals("track")) {
                        tracked.add((AnalyticsEvent) args[0]);
                    }
                    return null;
                });
        return new AppReviewViewModel(new GoogleInAppReviewManager(app), tracker, new ReviewPreferences(prefs));
    }

    private AppReviewEvent afterOrders(AppReviewViewModel model) {
        model.onOrdersExecutedShowEnjoyDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return model.getEvents().getValue();
    }

    @Test
    public void reviewIsAskedForOnceTheRuleIsMetAndRateAppLaunchesTheStoreReview() {
        AppReviewViewModel model = viewModel();
        for (int i = 1; i < ReviewPreferences.ORDERS_BEFORE_PROMPT; i++) {
            assertSame(Idle.INSTANCE, afterOrders(model));
        }
        assertSame(ShowEnjoyDialog.INSTANCE, afterOrders(model));

        int launched = ReviewManager.getLaunchCount();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        model.onRateAppSelected(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(launched + 1, ReviewManager.getLaunchCount());
        assertSame(AnalyticsEvent.RateApp.INSTANCE, tracked.get(0));
        assertSame(Idle.INSTANCE, model.getEvents().getValue());
    }

    @Test
    public void promptIsNotAskedAgainOnLaterOrdersNorByANewViewModel() {
        AppReviewViewModel model = viewModel();
        for (int i = 1; i < ReviewPreferences.ORDERS_BEFORE_PROMPT; i++) {
            afterOrders(model);
        }
        assertSame(ShowEnjoyDialog.INSTANCE, afterOrders(model));
        model.onNotNowSelected();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(NotNow.INSTANCE, model.getEvents().getValue());

        assertSame(Idle.INSTANCE, afterOrders(model));
        assertSame(Idle.INSTANCE, afterOrders(viewModel()));
    }
}
