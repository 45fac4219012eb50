/*
 * Abstract collection base whose size each subclass must supply.
 */
package unnamed

import java.util.AbstractCollection

internal abstract class SizedCollection<E> : AbstractCollection<E>(), Collection<E>, SizeProvider {
    override abstract val size: Int
}
