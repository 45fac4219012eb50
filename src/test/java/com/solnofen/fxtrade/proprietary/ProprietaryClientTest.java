package com.solnofen.fxtrade.proprietary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solnofen.fxtrade.EndpointOverride;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.server.TradingServer;
import unnamed.NetworkStack;
import unnamed.NewsArticle;
import unnamed.TradeFacade;

/**
 * ProprietaryClient, built as MainApplication builds it, reads the economic calendar and the news
 * list that the stand-in server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ProprietaryClientTest {

    private TradingServer server;
    private ProprietaryClient client;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = TradingServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        EndpointOverride.createLegacyOverride(context, "practice", server.baseUrl());
        EndpointOverride.createNormalOverride(context, "practice", server.baseUrl());
        FxClient fx = new FxClient(context, "test-client", 0);
        Session session = ServerCalls.await(h -> fx.login("demo", "demo1234", h));
        token = session.sessionToken();
        client = new ProprietaryClient(context, server.baseUrl(), "key", server.baseUrl(), server.baseUrl(),
                server.baseUrl(), server.baseUrl(), "1.0", false, new NetworkStack());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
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
