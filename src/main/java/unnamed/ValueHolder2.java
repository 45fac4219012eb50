package unnamed;

/**
 * A mutable box; the no-argument constructor leaves value null.
 */
public class ValueHolder2<T> {

  public T value;

  public ValueHolder2() {
  }

  public ValueHolder2(T value) {
    this.value = value;
  }
}
