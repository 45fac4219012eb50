/*
 * Describes an invocable callable that also reports its suspend, infix, operator, external and
 * inline modifiers.
 */
package unnamed

import kotlin.reflect.KCallable

interface FunctionDescriptorKind<R> : KCallable<R>, Function<R> {
    override val isSuspend: Boolean
    val isInfix: Boolean
    val isOperator: Boolean
    val isExternal: Boolean
    val isInline: Boolean
}
