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

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean containsKey(long key) {
        return indexOfKey(key) >= 0;
    }

    /** Same as containsKey: the list is keyed by trade/order id. */
    public boolean containsId(long id) {
        return containsKey(id);
    }

    /** Puts the value under a key not yet present (an existing key's value is replaced). */
    public void add(long key, E value) {
        put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public TradeList<E> clone() {
        return (TradeList<E>) super.clone();
    }
}
