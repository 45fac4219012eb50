package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradingSide;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J5's FIFO rule (TradesFragment.onCloseRequested): under FIFO only the oldest trade of a group
 * (instrument, side, price: TradeFacade's key) closes directly, and the list offers that one instead.
 */
public class TradeCacheFifoTest {

    private static Trade trade(long id, long time) {
        return new Trade(id, 1.1, TradingSide.BUY, "EUR_USD", time, new BigDecimal("1000"),
                null, null, null, null, null);
    }

    private static TradeCache report(boolean fifo, Trade... trades) {
        Map<String, List<Trade>> groups = new HashMap<>();
        for (Trade t : trades) {
            groups.computeIfAbsent(TradeFacade.tradeKey(t), k -> new ArrayList<>()).add(t);
        }
        return new TradeCache(fifo, groups);
    }

    @Test
    public void onlyTheOldestTradeOfAGroupClosesUnderFifo() {
        Trade older = trade(1, 1000L);
        Trade newer = trade(2, 2000L);
        TradeCache fifo = report(true, newer, older);

        assertTrue(fifo.canCloseTrade(older));
        assertFalse(fifo.canCloseTrade(newer));
        assertSame(older, fifo.getOldestTrade("EUR_USD", TradingSide.BUY, 1.1));

        assertTrue("without FIFO any trade closes", report(false, newer, older).canCloseTrade(newer));
    }
}
