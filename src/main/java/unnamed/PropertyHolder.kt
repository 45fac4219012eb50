package unnamed

/**
 * A property whose setter is also a function descriptor returning Unit.
 */
interface PropertyHolder<V> : PropertyBase<V> {
    val setter: PropertySetter<V>

    interface PropertySetter<V>: Setter<V>, FunctionDescriptorKind<Unit>
}
