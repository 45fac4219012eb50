package unnamed

import kotlinx.serialization.KSerializer

/**
 * One shared zero-length serializer array, so callers need not allocate their own.
 */
internal object EmptyArrays {
    /** An empty array of serializers. */
    @JvmField
    public val EMPTY_ARRAY: Array<KSerializer<*>> = arrayOf<KSerializer<*>>()
}
