package unnamed

import kotlin.reflect.KProperty

/**
 * Without a setValue, this delegate can back only val properties.
 */
public interface PropertyDelegate<T, V> {
  /**
   * Returns the value of [property] for [thisRef].
   */
  public operator fun getValue(thisRef: T, property: KProperty<*>): V
}
