package unnamed

/**
 * Callable descriptor that also exposes the suspend, infix, operator, external and inline
 * modifiers.
 */
interface FunctionDescriptorKind<R> : CallableDescriptor<R>, FunctionType<R> {
    override val isSuspend: Boolean
    val isInfix: Boolean
    val isOperator: Boolean
    val isExternal: Boolean
    val isInline: Boolean
}
