package unnamed

public interface ParametricSerializer<T> : Serializer<T> {
  public fun typeParametersSerializers(): Array<Serializer<*>>

  /**
   * Returns the shared SerializerArrays.EMPTY unless an implementation overrides it.
   */
  public fun childSerializers(): Array<Serializer<*>> {
    return SerializerArrays.EMPTY
  }
}
