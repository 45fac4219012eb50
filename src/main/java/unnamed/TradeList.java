package unnamed;

import android.util.LongSparseArray;

/**
 * Trades, orders and other items keyed by their numeric id, in id order (size, keyAt, valueAt,
 * get, put). clone() keeps the type, so a copy handed to a subscriber is still a TradeList.
 */
public class TradeList<E> extends LongSparseArray<E> {

    public TradeList() {
        super();
    }

    public TradeList(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public TradeList<E> clone() {
        return (TradeList<E>) super.clone();
    }
}
