package com.solnofen.fxtrade.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.solnofen.fxtrade.gcm.data.FxAlert;
import com.solnofen.fxtrade.gcm.data.FxAlertExtKt;
import com.solnofen.fxtrade.gcm.processor.AlertProcessor;
import com.solnofen.fxtrade.gcm.processor.CampaignAlertProcessor;
import com.solnofen.fxtrade.gcm.processor.UnknownAlertProcessor;
import com.solnofen.fxtrade.login.LauncherTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ObjectMapperHolder;

@RunWith(RobolectricTestRunner.class)
public class PushAlertParsingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static final String PRICE_ALERT = "{\"execution\":{\"type\":\"pa\",\"id\":\"5001\",\"price\":\"1.10500\","
            + "\"symbol\":\"EUR/USD\",\"accountData\":{\"accountID\":\"101-004-1000001-001\",\"accountName\":\"Primary\"}}}";

    private AlertProcessor.ParsedArgs parse(String json) throws Exception {
        FxAlert alert = ObjectMapperHolder.mapper().readValue(json, FxAlert.class);
        return FxAlertExtKt.parse(alert, context);
    }

    @Test
    public void priceAlertPushBecomesANotificationThatOpensTheApp() throws Exception {
        AlertProcessor.ParsedArgs args = parse(PRICE_ALERT);

        assertEquals("Price alert triggered", args.getTitle());
        assertEquals("EUR/USD reached 1.10500", args.getNotifyDetails());
        assertEquals("5001", args.getTransactionId());
        assertEquals("orderExecution", args.getChannelId());
        Intent open = args.getLaunchIntent();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(launcher.getComponent(), open.getComponent());
        assertEquals("101-004-1000001-001", open.getStringExtra(LauncherTarget.ACCOUNT_ID));
    }

    @Test
    public void marginAlertWithoutLevelUsesTheNoLevelWording() throws Exception {
        AlertProcessor.ParsedArgs args = parse("{\"execution\":{\"type\":\"ma\",\"id\":\"7\","
                + "\"accountData\":{\"accountID\":\"1\",\"accountName\":\"Primary\"}}}");
        assertEquals("Account Primary is close to a margin call", args.getNotifyDetails());
        assertEquals("Type ma:  Margin alert:  level null", args.getLogDetails());
    }

    @Test
    public void pushOfAnUnknownKindShowsNothing() throws Exception {
        assertNull(parse("{\"loc-key\":\"x\"}"));

        RemoteMessage unknown = new RemoteMessage.Builder("app").addData("promo", "spring").build();
        assertFalse(new CampaignAlertProcessor().canHandle(unknown));
        UnknownAlertProcessor fallback = new UnknownAlertProcessor();
        assertTrue(fallback.canHandle(unknown));
        assertNull(fallback.parse(context, unknown));
    }
}
