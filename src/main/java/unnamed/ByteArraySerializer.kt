/*
 * Serializes a ByteArray element by element. Reading appends each decoded byte to a
 * ByteArrayBuilder, and writing emits the first size bytes with their indices. The shared instance
 * is exposed as a static field.
 */
package unnamed

class ByteArraySerializer : PrimitiveArraySerializer<Byte, ByteArray, ByteArrayBuilder>(BuiltinSerializers.serializer(ByteCompanion.INSTANCE)),
    Serializer<ByteArray> {

    override fun ByteArray.collectionSize(): Int = size
    override fun empty(): ByteArray = ByteArray(0)

    /**
     * checkIndex is ignored, and the builder appends in arrival order whatever the index is.
     */
    override fun readElement(decoder: ElementDecoder, index: Int, builder: ByteArrayBuilder, checkIndex: Boolean) {
        builder.append(decoder.decodeByteElement(descriptor, index))
    }

    override fun ByteArray.toBuilder(): ByteArrayBuilder = ByteArrayBuilder(this)

    override fun writeContent(encoder: ElementEncoder, content: ByteArray, size: Int) {
        for (index in 0 until size) {
            encoder.encodeByteElement(descriptor, index, content[index])
        }
    }

    companion object {
        @JvmField
        val instance: ByteArraySerializer = ByteArraySerializer()
    }
}
