/*
 * ValueHolder that returns a fixed value whatever PersistentMap is passed to readValue; two
 * holders are equal when their values are equal, and a null value hashes to 0.
 */
package unnamed

class StaticValueHolder<T>(val value: T) : ValueHolder<T> {
    override fun readValue(map: PersistentMap): T {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StaticValueHolder<*>) return false
        val d = other as StaticValueHolder<*>
        if (value != d.value) return false
        return true
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "StaticValueHolder(value=${value})"
    }
}
