/*
 * Property delegate that holds a non-null value and throws IllegalStateException from getValue
 * until setValue has been called. toString reports whether a value is present.
 */
package unnamed

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NotNullProperty<T : Any> : ReadWriteProperty<Any?, T> {
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value ?: error("Property ${property.name} should be initialized before get.")
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

    override fun toString(): String =
        "NotNullProperty(" + (if (value != null) "value=$value" else "value not initialized yet") + ")"
}
