/*
 * Property type exposing a setter that is both a reflection setter and a function kind.
 */
package unnamed

import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty

interface PropertyHolder<V> : KProperty<V> {
    val setter: PropertySetter<V>

    interface PropertySetter<V>: KMutableProperty.Setter<V>, FunctionDescriptorKind<Unit>
}
