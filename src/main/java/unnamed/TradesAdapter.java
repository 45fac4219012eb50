package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solnofen.fxtrade.AbstractTradeListInterface;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TradeRowView;
import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.Trade;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of a trade or order list (AbstractTradeListFragment). The list of trades is the fragment's
 * own, so sorting it there reorders the rows. Price pushes go straight to the row views handed
 * out; the row buttons are passed on to the fragment as TradeDataListener actions (close a trade,
 * cancel an order, modify an order), a trade's modify and reduce to the host activity.
 */
public class TradesAdapter extends ArrayAdapter<AbstractTrade> implements View.OnClickListener {
    private final int rowLayoutId;
    private final FxAccount account;
    private final TradeDataListener listener;
    private final ListView listView;
    private final Set<TradeRowView> rows = new HashSet<>();
    private TradeCache rules;
    /** The trade or order whose row is open (its commission shown), or -1 for none. */
    private long activeTradeId = -1;

    public TradesAdapter(Context context, int rowLayoutId, FxAccount account, List<AbstractTrade> trades,
                         TradeDataListener listener, ListView listView) {
        super(context, rowLayoutId, trades);
        this.rowLayoutId = rowLayoutId;
        this.account = account;
        this.listener = listener;
        this.listView = listView;
    }

    /** The FIFO report of the account: a trade it does not let close directly shows dimmed. */
    public void setRules(TradeCache rules) {
        this.rules = rules;
        notifyDataSetChanged();
    }

    /** Gives every row handed out the latest price of its instrument. */
    public void refreshPrices() {
        for (TradeRowView row : rows) {
            if (row.trade != null) {
                row.setPrice(listener.getPrice(row.trade.getInstrument()));
            }
        }
    }

    /** Rebinds all rows and their prices. */
    public void refresh() {
        notifyDataSetChanged();
        refreshPrices();
    }

    /** The listed trade or order with this id, or null when the list no longer holds it. */
    public AbstractTrade findTrade(long tradeId) {
        for (int i = 0; i < getCount(); i++) {
            AbstractTrade trade = getItem(i);
            if (trade != null && trade.getTradeId() == tradeId) {
                return trade;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getTradeId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TradeRowView row;
        if (convertView instanceof TradeRowView) {
            row = (TradeRowView) convertView;
        } else {
            row = (TradeRowView) LayoutInflater.from(getContext()).inflate(rowLayoutId, parent, false);
            row.setOnClickListeners(this);
            row.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.onRowAttached(row);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    listener.onRowDetached(row);
                }
            });
            rows.add(row);
        }
        AbstractTrade trade = getItem(position);
        row.setTrade(trade);
        Price price = listener.getPrice(trade.getInstrument());
        if (price != null) {
            row.setPrice(price, true);
        }
        row.setTags(position);
        row.setActive(getItemId(position) == activeTradeId, false);
        boolean closeable = rules == null || rules.canCloseTrade(trade);
        row.setCloseable(closeable, account == null || !account.isReadOnly());
        return row;
    }

    @Override
    public void onClick(View view) {
        TradeRowView row = findRow(view);
        Object tag = view.getTag();
        int position = tag instanceof Integer ? (Integer) tag : positionOf(row);
        if (position < 0 || position >= getCount()) {
            return;
        }
        Price price = row != null ? row.currentPrice : null;
        if (price == null) {
            price = listener.getPrice(getItem(position).getInstrument());
        }
        int id = view.getId();
        if (id == R.id.cancelButton) {
            // The row keeps its latest price on this button (TradeRowView.setPrice); the button
            // is dimmed when FIFO forbids closing the trade directly (setCloseable).
            Object tagged = view.getTag(R.id.EXTRA_ITEM);
            if (tagged instanceof Price) {
                price = (Price) tagged;
            }
            // Both lists need the price the row shows (TradesFragment: "lastPrice must be
            // non-null"); until the row has one the button does nothing.
            if (price == null) {
                return;
            }
            if (getItem(position) instanceof Order) {
                listener.cancelOrder(position, price);
            } else {
                listener.onCloseRequested(position, price);
            }
        } else if (id == R.id.closeButton) {
            // A trade row's other button reduces the trade, on the host's reduce screen (in the
            // row's container, as its modify).
            if (row != null && row.trade instanceof Trade && getContext() instanceof TradeRowClickListener) {
                ((TradeRowClickListener) getContext()).onReduceTradeClick(R.id._holder, row);
            }
        } else if (id == R.id.modifyButton) {
            // A trade row's modify goes to the host's modify screen (the list has no handler of
            // its own for it); an order row's goes to its list (OrdersListFragment.onRowAction).
            if (row != null && row.trade instanceof Trade && getContext() instanceof AbstractTradeListInterface) {
                ((AbstractTradeListInterface) getContext()).modifyTrade(R.id._holder, row);
            } else {
                listener.onRowAction(row);
            }
        } else if (row != null) {
            // A tap on the row opens it, or closes it when it is the open one (a tap on another
            // row moves the selection there).
            activeTradeId = activeTradeId == getItemId(position) ? -1 : getItemId(position);
            notifyDataSetChanged();
            listener.onRowClicked(row);
        }
    }

    private int positionOf(TradeRowView row) {
        if (row == null || listView == null) {
            return -1;
        }
        return listView.getPositionForView(row) - listView.getHeaderViewsCount();
    }

    private static TradeRowView findRow(View view) {
        View current = view;
        while (current != null) {
            if (current instanceof TradeRowView) {
                return (TradeRowView) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
