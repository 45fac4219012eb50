package unnamed

object StringSerializer : Serializer<String> {
    /**
     * Serial name kotlin.String with STRING kind; decoding and encoding delegate directly.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.String", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): String = decoder.decodeString()
    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}
