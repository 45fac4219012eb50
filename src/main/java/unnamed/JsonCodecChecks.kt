/*
 * Casts the kotlinx.serialization decoder or encoder to its Json form, so the caller can read or
 * write JSON elements directly. Any other format fails with IllegalStateException naming the class
 * it received.
 */
package unnamed

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * The checks JsonArraySerializer makes before it reads or writes: its format is Json only.
 */
internal object JsonCodecChecks {
    fun verifyDecoder(decoder: Decoder): JsonDecoder = decoder as? JsonDecoder
        ?: throw IllegalStateException("This serializer can be used only with Json format. Expected Decoder to be JsonDecoder, got ${decoder::class}")

    fun verifyEncoder(encoder: Encoder): JsonEncoder = encoder as? JsonEncoder
        ?: throw IllegalStateException("This serializer can be used only with Json format. Expected Encoder to be JsonEncoder, got ${encoder::class}")
}
