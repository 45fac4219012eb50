/*
 * Adapts an Iterator of T into an iterator of WrappedIteratorItem by wrapping each element in a
 * new WrappedValue. hasNext and remove pass straight through to the source.
 */
package unnamed;

import java.util.Iterator;

public class WrappingIterator<T> implements Iterator<WrappedIteratorItem> {
    public Iterator<T> source;

    @Override
    public WrappedIteratorItem next() {
        return new WrappedValue<>(this.source.next());
    }

    @Override
    public boolean hasNext() {
        return this.source.hasNext();
    }

    public WrappingIterator(Iterator<T> it) {
        this.source = it;
    }

    @Override
    public void remove() {
        this.source.remove();
    }
}
