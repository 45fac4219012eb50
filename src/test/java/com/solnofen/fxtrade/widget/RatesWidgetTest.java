package com.solnofen.fxtrade.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.solnofen.fxtrade.ListWidgetService;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.WidgetProvider;
import com.solnofen.fxtrade.WidgetService;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.InstrumentCache;

/**
 * J17: the home-screen widget of a user signed in through the app, updated as the system updates a widget placed
 * on the home screen, shows the account and lists the watchlist's rates from the stand-in server
 * (rows from the service its list is bound to); its refresh button starts the refresh service,
 * which updates the widget again.
 */
@RunWith(RobolectricTestRunner.class)
public class RatesWidgetTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @After
    public void defaultExecutor() {
        AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetListsTheWatchlistRatesAndRefreshes() throws Exception {
        // Signed in through the app: its platform screen, the active account and its watchlist (here the defaults).
        ServerCalls.platformScreen(standIn.server);
        MainApplication app = MainApplication.instance;
        FxAccount account = app.getActiveAccount();
        ServerCalls.waitUntil(() -> !InstrumentCache.getInstruments().isEmpty(), 15000);
        List<Instrument> watchlist = new ArrayList<>(InstrumentCache.getInstruments());

        // A home screen applies the widget's views on its own looper thread; Robolectric's widget host
        // applies them on the thread that hands them over: the provider's background work gets a looper.
        AsyncTask.setDefaultExecutor(work -> new Thread(() -> {
            Looper.prepare();
            work.run();
        }).start());
        // The system's APPWIDGET_UPDATE for a widget put on the home screen.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.favorites_widget);
        ServerCalls.waitUntil(() -> text(widgets.getViewFor(id), R.id.account_name).equals(account.accountName()), 15000);
        View shown = widgets.getViewFor(id);
        assertEquals(View.GONE, shown.findViewById(R.id.login_needed).getVisibility());
        assertTrue(text(shown, R.id.unrealized_pl).endsWith(account.accountCurrency()));
        // A gain (or none) shows in the positive colour, a loss in the negative one.
        boolean loss = text(shown, R.id.unrealized_pl).startsWith("-");
        assertEquals(app.getColor(loss ? R.color.TextPrimaryNegative : R.color.TextPrimaryPositive),
                ((TextView) shown.findViewById(R.id.unrealized_pl)).getCurrentTextColor());

        // The list's rows come from the service the widget binds (as the system binds it: BIND_REMOTEVIEWS).
        Intent bound = new Intent().setComponent(new ComponentName(app, ListWidgetService.class));
        assertEquals(Manifest.permission.BIND_REMOTEVIEWS, app.getPackageManager().getServiceInfo(bound.getComponent(), 0).permission);
        RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.buildService(ListWidgetService.class, bound).create().get().onGetViewFactory(bound);
        rows.onCreate();
        // The host asks for the data off the main thread; the prices arrive on the main looper.
        Thread load = new Thread(rows::onDataSetChanged);
        load.start();
        ServerCalls.waitUntil(() -> !load.isAlive(), 15000);
        assertEquals(watchlist.size(), rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getViewAt(i).apply(app, new FrameLayout(app));
            assertEquals(watchlist.get(i).getDisplayName(), text(row, R.id.widget_instrument));
            BigDecimal bid = new BigDecimal(text(row, R.id.widget_bid));
            assertTrue(new BigDecimal(text(row, R.id.widget_ask)).compareTo(bid) >= 0);
        }

        // Refresh: the button starts WidgetService, whose update broadcast redraws the widget.
        shown.findViewById(R.id.refresh).performClick();
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), refresh.getComponent().getClassName());
        Robolectric.buildService(WidgetService.class, refresh).create().startCommand(0, 1);
        ServerCalls.waitUntil(() -> widgets.getViewFor(id) != shown, 15000);
        assertNotEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.unrealized_pl).getVisibility());
    }

    @Test
    public void aSecondRefreshKeepsOneUpdateEveryFiveSeconds() throws Exception {
        ServerCalls.platformScreen(standIn.server);
        MainApplication app = MainApplication.instance;
        // Two taps on the widget's refresh button: the service started twice.
        ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class).create();
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        shadowOf(app).clearBroadcastIntents();
        // Updates 1, 6 and 11 s after the last start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11500));
        int updates = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            updates += AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(3, updates);
    }

    @Test
    public void widgetServiceRestoresTheSessionOfAnEndedProcess() throws Exception {
        ServerCalls.platformScreen(standIn.server);
        MainApplication app = MainApplication.instance;
        String accountId = app.getActiveAccount().accountId();
        // A process started for the widget: no clients and no active account, the sign-in kept.
        ReflectionHelpers.setField(app, "activeAccountState", null);
        ReflectionHelpers.setField(app, "primaryClient", null);
        ReflectionHelpers.setField(app, "secondaryClient", null);
        Robolectric.buildService(WidgetService.class).create();
        ServerCalls.waitUntil(() -> app.getActiveAccount() != null, 15000);
        assertEquals(accountId, app.getActiveAccount().accountId());
    }
}
