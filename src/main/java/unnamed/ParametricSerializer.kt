package unnamed

import kotlinx.serialization.KSerializer

public interface ParametricSerializer<T> : KSerializer<T> {
  public fun typeParametersSerializers(): Array<KSerializer<*>>

  /**
   * Returns the shared EmptyArrays.EMPTY_ARRAY unless an implementation overrides it.
   */
  public fun childSerializers(): Array<KSerializer<*>> {
    return EmptyArrays.EMPTY_ARRAY
  }
}
