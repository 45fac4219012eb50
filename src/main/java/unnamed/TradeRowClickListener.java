package unnamed;

import com.solnofen.fxtrade.TradeRowView;

/**
 * The reduce action of a trade row (the row's position and view); modify goes through
 * AbstractTradeListInterface.
 */
public interface TradeRowClickListener {
    void onReduceTradeClick(int position, TradeRowView rowView);
}
