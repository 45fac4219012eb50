/*
 * Holds one mutable value of type T, null until it is set.
 */
package unnamed;

public class MutableBox<T> {

  public T value;

  public MutableBox() {
  }

  public MutableBox(T value) {
    this.value = value;
  }
}
