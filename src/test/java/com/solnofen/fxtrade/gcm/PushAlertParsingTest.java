/*
 * Checks how a push alert's JSON becomes the text the app shows and the text it logs. The JSON is
 * read into an FxAlert by the shared object mapper, then parsed with the Robolectric application
 * context into ParsedArgs, and its notify and log details are compared exactly.
 */
package com.solnofen.fxtrade.gcm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solnofen.fxtrade.gcm.data.FxAlert;
import com.solnofen.fxtrade.gcm.data.FxAlertExtKt;
import com.solnofen.fxtrade.gcm.processor.AlertProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ObjectMapperHolder;

@RunWith(RobolectricTestRunner.class)
public class PushAlertParsingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private AlertProcessor.ParsedArgs parse(String json) throws Exception {
        FxAlert alert = ObjectMapperHolder.mapper().readValue(json, FxAlert.class);
        return FxAlertExtKt.parse(alert, context);
    }

    @Test
    public void marginAlertWithoutLevelUsesTheNoLevelWording() throws Exception {
        AlertProcessor.ParsedArgs args = parse("{\"execution\":{\"type\":\"ma\",\"id\":\"7\","
                + "\"accountData\":{\"accountID\":\"1\",\"accountName\":\"Primary\"}}}");
        assertEquals("Account Primary is close to a margin call", args.getNotifyDetails());
        // With no level in the JSON, the log text carries the word null, and its two spaces after
        // each colon must match exactly.
        assertEquals("Type ma:  Margin alert:  level null", args.getLogDetails());
    }
}
