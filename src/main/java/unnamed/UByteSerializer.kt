/*
 * Serializes an unsigned byte through an inline descriptor named kotlin.UByte that wraps Byte, so
 * formats see a signed byte primitive. Decoding reverses the conversion.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.InlinePrimitiveDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object UByteSerializer : KSerializer<UByte> {

  override val descriptor: SerialDescriptor =
    InlinePrimitiveDescriptor("kotlin.UByte", Byte.serializer())

  override fun serialize(encoder: Encoder, value: UByte) {
    encoder.encodeInline(descriptor)
      .encodeByte(value.toByte())
  }

  override fun deserialize(decoder: Decoder): UByte {
    return decoder.decodeInline(descriptor)
      .decodeByte()
      .toUByte()
  }
}
