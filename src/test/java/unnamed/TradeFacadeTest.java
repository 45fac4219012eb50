package unnamed;

import static org.junit.Assert.assertEquals;

import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceRung;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.TradingSide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * TradeFacade built as MainApplication.createClients builds it (NetworkHolder.Builder over the
 * signed-in session) against the stand-in trading server: a position's profit by side, and a
 * trade change with nothing set refused before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeFacadeTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();
    private TradeFacade facade;

    @Before
    public void setUp() throws Exception {
        facade = ServerCalls.facade(standIn.server);
    }

    @Test
    public void profitTakesTheSidesPriceAndTheRateBySign() {
        Price price = new Price("EUR/USD", 0L,
                Collections.singletonList(new PriceRung(new BigDecimal("1.1050"), 1000000L)),
                Collections.singletonList(new PriceRung(new BigDecimal("1.1060"), 1000000L)),
                new BigDecimal("1.1050"), new BigDecimal("1.1060"), new BigDecimal("0.9"), new BigDecimal("1.1"), true);
        // BUY closes at the bid: (1.1050 - 1.1000) x 1000 = 5, a gain, at the home-conversion ask 1.1.
        Position buy = new Position("EUR/USD", TradingSide.BUY, 1000, new BigDecimal("1.1000"));
        assertEquals(0, new BigDecimal("5.5").compareTo(TradeFacade.orderProfit(buy, price)));
        // SELL closes at the ask: -(1.1060 - 1.1000) x 1000 = -6, a loss, at the home-conversion bid 0.9.
        Position sell = new Position("EUR/USD", TradingSide.SELL, 1000, new BigDecimal("1.1000"));
        assertEquals(0, new BigDecimal("-5.4").compareTo(TradeFacade.orderProfit(sell, price)));
    }

    @Test
    public void tradeChangeWithNothingSetIsRefusedLocally() {
        AtomicReference<Exception> error = new AtomicReference<>();
        TradeModification nothing = facade.newCloseTradeRequest(null, null, new TradeFacade.Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Exception exc) {
                error.set(exc);
            }
        });
        nothing.submit();
        assertEquals("Invalid Parameters - nothing to modify", error.get().getMessage());
    }
}
