package com.solnofen.fxtrade.proprietary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.NetworkStack;
import unnamed.NewsArticle;
import unnamed.TradeFacade;

/**
 * ProprietaryClient, built as MainApplication builds it, reads the economic calendar and the news
 * list that the stand-in server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ProprietaryClientTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();
    private ProprietaryClient client;
    private String token;

    @Before
    public void setUp() throws Exception {
        token = ServerCalls.signIn(standIn.server);
        String url = standIn.server.baseUrl();
        client = new ProprietaryClient(RuntimeEnvironment.getApplication(), url, "key", url, url, url, url, "1.0", false, new NetworkStack());
    }

    @Test
    public void readsCalendarAndNews() throws Exception {
        // A negative period looks ahead: the coming two weeks' events, timestamps in milliseconds.
        long now = System.currentTimeMillis();
        List<CalendarItem> events = ServerCalls.awaitFacade(cb -> client.getEconomicCalendar(token, -14 * 86400L, cb, 0));
        assertFalse(events.isEmpty());
        for (CalendarItem event : events) {
            assertFalse(event.getTitle().isEmpty());
            assertTrue(event.getTimestamp() > now - 2 * 86400000L && event.getTimestamp() < now + 15 * 86400000L);
        }

        List<NewsArticle> news = ServerCalls.awaitFacade(cb -> client.getNews(cb, "ja", token));
        assertFalse(news.isEmpty());
        List<NewsArticle> english = ServerCalls.awaitFacade(cb -> client.getNews(cb, "en", token));
        assertFalse(english.isEmpty());
        // Each language gets only its own articles.
        java.util.Set<Long> englishIds = new java.util.HashSet<>();
        for (NewsArticle article : english) {
            englishIds.add(article.getId());
        }
        for (NewsArticle article : news) {
            assertFalse(englishIds.contains(article.getId()));
        }
        NewsArticle first = english.get(0);
        NewsArticle full = ServerCalls.awaitFacade(cb -> client.getNewsArticle(cb, first.getId(), token));
        assertEquals(first.getHeadline(), full.getHeadline());
        assertTrue(full.getBody() != null && !full.getBody().isEmpty());
    }
}
