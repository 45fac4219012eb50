/*
 * Wraps a KSerializer so that null values can be written and read. A not-null mark comes before
 * each real value, and a null is encoded on its own. Two instances are equal when they wrap equal
 * serializers, and hashCode follows the same rule.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalSerializationApi::class)
class NullableSerializer<T>(
    private val serializer: KSerializer<T>
) : KSerializer<T?> {
    override val descriptor: SerialDescriptor = serializer.descriptor.nullable

    /**
     * decodeNotNullMark reports whether a value follows; when it reports false, decodeNull
     * consumes the null marker and the result is null.
     */
    override fun deserialize(decoder: Decoder): T? = if (decoder.decodeNotNullMark()) {
        decoder.decodeSerializableValue(serializer)
    } else {
        decoder.decodeNull()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as NullableSerializer<*>

        if (serializer != other.serializer) return false

        return true
    }

    /**
     * Hashes only the wrapped serializer, so equal instances give equal hashes.
     */
    override fun hashCode(): Int {
        return serializer.hashCode()
    }

    override fun serialize(encoder: Encoder, value: T?) {
        if (value != null) {
            encoder.encodeNotNullMark()
            encoder.encodeSerializableValue(serializer, value)
        } else {
            encoder.encodeNull()
        }
    }
}
