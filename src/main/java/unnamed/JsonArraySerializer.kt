/*
 * Serializes a JsonArray as a plain list of JsonElement values by delegating both directions to
 * ListSerializer after a format check on the encoder or decoder. Its descriptor forwards every
 * property to the list descriptor except serialName, so formats treat it as a list while it keeps
 * its own name.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * Serializer for [JsonArray] objects.
 */
@OptIn(ExperimentalSerializationApi::class)
public object JsonArraySerializer : KSerializer<JsonArray> {
    /**
     * The element queries, kind and nullability all come from the list descriptor, so they stay
     * consistent with what ListSerializer actually writes and reads.
     */
    private object JsonArrayDescriptor : SerialDescriptor {
        private val elementDescriptor = ListSerializer(JsonElement.serializer()).descriptor
        override val isNullable: Boolean get() = elementDescriptor.isNullable

        override fun getElementIndex(name: String): Int {
            return elementDescriptor.getElementIndex(name)
        }

        override val elementsCount: Int
            get() = elementDescriptor.elementsCount

        override fun getElementName(index: Int): String {
            return elementDescriptor.getElementName(index)
        }

        override fun getElementAnnotations(index: Int): List<Annotation> {
            return elementDescriptor.getElementAnnotations(index)
        }

        override fun getElementDescriptor(index: Int): SerialDescriptor {
            return elementDescriptor.getElementDescriptor(index)
        }

        override val annotations: List<Annotation>
            get() = elementDescriptor.annotations

        override val kind: SerialKind
            get() = elementDescriptor.kind

        /**
         * This is the only member that is not forwarded. The fixed name sets this descriptor apart
         * from the generic list one.
         */
        override val serialName: String
            get() = SERIAL_NAME

        override fun isElementOptional(index: Int): Boolean {
            return elementDescriptor.isElementOptional(index)
        }

        override val isInline: Boolean
            get() = elementDescriptor.isInline

        private const val SERIAL_NAME: String = "kotlinx.serialization.json.JsonArray"
    }

    override val descriptor: SerialDescriptor = JsonArrayDescriptor

    override fun deserialize(decoder: Decoder): JsonArray {
        // The check runs before any element is read.
        JsonCodecChecks.verifyDecoder(decoder)
        // The decoded List is wrapped in a new JsonArray.
        return JsonArray(ListSerializer(JsonElement.serializer()).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonArray) {
        JsonCodecChecks.verifyEncoder(encoder)
        // Passing the value directly works because JsonArray is itself a List<JsonElement>.
        ListSerializer(JsonElement.serializer()).serialize(encoder, value)
    }
}
