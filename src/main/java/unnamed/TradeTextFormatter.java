package unnamed;

import android.content.Context;

import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.TradingSide;

/**
 * The kind of a trade row: an order by its type and side (buy limit, sell stop, ...), an open
 * trade as long or short.
 */
public final class TradeTextFormatter {
    private TradeTextFormatter() {
    }

    public static String getDescription(AbstractTrade trade, Context context) {
        boolean buy = trade.getSide() == TradingSide.BUY;
        if (trade instanceof Order && ((Order) trade).getTradingType() != null) {
            switch (((Order) trade).getTradingType()) {
                case LIMIT:
                    return context.getString(buy ? R.string.buy_limit : R.string.sell_limit);
                case STOP:
                    return context.getString(buy ? R.string.buy_stop : R.string.sell_stop);
                case MARKET_IF_TOUCHED:
                    return context.getString(buy ? R.string.buy_entry : R.string.sell_entry);
                default:
                    break;
            }
        }
        return context.getString(buy ? R.string.long_label : R.string.short_label);
    }
}
