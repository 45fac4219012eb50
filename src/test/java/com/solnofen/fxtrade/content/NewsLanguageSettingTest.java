/*
 * Opens the settings tab on a signed-in session, changes the language ListPreference as its dialog
 * would, and checks the stored preference and the summary. It then switches to the feeds tab and
 * polls until the headline list holds exactly the expected Japanese headline.
 */
package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.ListPreference;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.SettingsFragment;
import com.solnofen.fxtrade.TabDefinition;
import com.solnofen.fxtrade.news.NotificationCenter;
import com.solnofen.fxtrade.sdk.ServerCalls;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.NewsArticle;
import unnamed.SourceContent;

/**
 * J15 from the start: signed in, the news language picked on the settings tab is kept in the
 * app's preferences and shown as the setting's summary, and the feeds tab's headlines then come
 * in that language.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsLanguageSettingTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @Test
    public void theNewsLanguageChosenInSettingsIsTheHeadlinesLanguage() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        // The pager creates the settings page on the main looper, so the looper is idled before
        // the current fragment is read.
        screen.viewPager.setCurrentItem(TabDefinition.SETTINGS.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) screen.pagerAdapter.getCurrentFragment();
        String key = settings.getString(R.string.language_key);
        ListPreference language = settings.findPreference(key);

        // As the setting's list dialog does when a person picks Japanese.
        assertTrue(language.callChangeListener("JPN"));
        language.setValue("JPN");
        shadowOf(Looper.getMainLooper()).idle();
        // The summary shows the entry for JPN, not the raw value.
        assertEquals("日本語", String.valueOf(language.getSummary()));
        assertEquals("JPN", MainApplication.instance.getPreferences().getString(key, null));

        screen.viewPager.setCurrentItem(TabDefinition.FEEDS.ordinal());
        NotificationCenter feeds = screen.getNotificationCenter();
        List<String> shown = new ArrayList<>();
        // Each poll clears and refills the list from newsFeed, so only current items are compared;
        // every item is cast to NewsArticle.
        ServerCalls.waitUntil(() -> {
            shown.clear();
            if (feeds.newsFeed != null) {
                for (SourceContent item : feeds.newsFeed.newsItems) {
                    shown.add(((NewsArticle) item).getHeadline());
                }
            }
            // List equality needs exactly this one headline, so a leftover item from the earlier
            // language keeps the wait going.
            return shown.equals(List.of("ドル円、介入警戒で小動き"));
        }, 15000);
    }
}
