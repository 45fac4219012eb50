package com.solnofen.fxtrade.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.viewpager.widget.ViewPager;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TabTarget;
import com.solnofen.fxtrade.TabletImageViewActivity;
import com.solnofen.fxtrade.WidgetProvider;
import com.solnofen.fxtrade.sdk.ServerCalls;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ListWidgetFactory;

/**
 * J17's taps: a tapped rate row of the home-screen widget opens the app (the widget's intent, with the
 * row's own extras filled in, as the home screen does) on the phone screen's positions page with the
 * row's instrument, on a new platform screen too; on a tablet the widget's function reaches the platform screen as its pager's index, the page it opens on.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTapTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @After
    public void defaultExecutor() {
        AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Test
    public void aTappedRateRowOpensThePositionsPageWithItsInstrument() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The widget as the system updates it on the home screen; its list rows as its service gives them.
        AsyncTask.setDefaultExecutor(work -> new Thread(() -> {
            Looper.prepare();
            work.run();
        }).start());
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.favorites_widget);
        ServerCalls.waitUntil(() -> widgets.getViewFor(id).findViewById(R.id.title).hasOnClickListeners(), 15000);
        ListWidgetFactory rows = new ListWidgetFactory(app, new Intent());
        Thread load = new Thread(rows::onDataSetChanged);
        load.start();
        ServerCalls.waitUntil(() -> !load.isAlive(), 15000);

        // The widget's own intent (its title and its list share it), with the tapped row's extras.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the sign-in started before
        }
        widgets.getViewFor(id).findViewById(R.id.title).performClick();
        Intent tapped = new Intent(shadowOf(app).getNextStartedActivity());
        tapped.fillIn(fillInOf(rows.getViewAt(0)), 0);

        TabTarget target = phone.parseTarget(tapped.getExtras());
        assertEquals(com.solnofen.fxtrade.core.model.R.string.portfolio, target.getTabType());
        assertEquals(2, target.getIndex());
        assertEquals(unnamed.InstrumentCache.getInstruments().get(0).getName(), target.getArgument());

        // The launcher hands the tap's extras on to a new platform screen: it opens on the portfolio's Positions page.
        PhoneImageViewActivity opened = Robolectric.buildActivity(PhoneImageViewActivity.class,
                new Intent(app, PhoneImageViewActivity.class).putExtras(tapped)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) opened.findViewById(R.id.portpager)).getCurrentItem());
    }

    /** The intent a row's click fills into the widget's intent (RemoteViews keeps it in its click action). */
    private static Intent fillInOf(RemoteViews row) {
        List<?> actions = ReflectionHelpers.getField(row, "mActions");
        for (Object action : actions) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        throw new AssertionError("the row has no click");
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
    public void onATabletTheWidgetsFunctionReachesThePlatformScreenAsItsPagerIndex() throws Exception {
        // As the launcher takes the widget's SelectedFunction before the sign-in.
        MainApplication.instance.selectFunction("com.solnofen.fxtrade.positions");
        Intent main = ServerCalls.signedIn(standIn.server, "demo", "demo1234");
        assertEquals(2, main.getIntExtra("SelectedFunction", -1));
        // The platform screen opens on that page (Positions) from its start.
        ServerCalls.waitUntil(() -> MainApplication.instance.getActiveAccount() != null, 15000);
        TabletImageViewActivity tablet = Robolectric.buildActivity(TabletImageViewActivity.class, main).setup().get();
        assertEquals(2, ((ViewPager) tablet.findViewById(R.id.pager)).getCurrentItem());
    }
}
