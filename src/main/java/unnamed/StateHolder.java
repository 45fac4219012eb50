package unnamed;

/**
 * Hands a ticket or task the screen it works for (see TradeOrderStrategy.getHost). The tag names the
 * owner for logs.
 */
public class StateHolder<T> {
    private final String tag;
    private final T value;

    public StateHolder(String tag, T value) {
        this.tag = tag;
        this.value = value;
    }

    public T get() {
        return value;
    }

    @Override
    public String toString() {
        return "StateHolder[" + tag + "]";
    }
}
