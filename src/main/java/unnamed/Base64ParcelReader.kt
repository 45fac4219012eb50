package unnamed

import android.os.Parcel
import android.util.Base64

/**
 * Decodes a Base64 string into a Parcel and reads typed fields in sequence. Each read advances the
 * position, so the call order must match the order the data was written in.
 */
internal class Base64ParcelReader(bitmap: String) {
    private val parcel = Parcel.obtain().apply {
        val bytes = Base64.decode(bitmap, 0)
        unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the position at the end of the data, so it must be rewound before any
        // read.
        setDataPosition(0)
    }

    /**
     * Reads the remaining number of bytes available for parsing.
     */
    fun available(): Int = parcel.dataAvail()

    /**
     * Reads a [Float] from the buffer and returns its unpacked value.
     *
     * @return [Float] value
     */
    fun readScaledFloat(): Float = readFloat().unpackFloat()

    /**
     * Reads the next byte from the buffer.
     *
     * @return [Byte] value
     */
    fun readByte(): Byte = parcel.readByte()

    /**
     * Reads the next int from the buffer.
     *
     * @return [Int] value
     */
    fun readInt(): Int = parcel.readInt()

    /**
     * Reads a [Float] from the underlying buffer.
     *
     * @return [Float]
     */
    fun readFloat(): Float = parcel.readFloat()

    /**
     * Reads a [String] from the underlying buffer.
     *
     * @return [String]
     */
    fun readString(): String? = parcel.readString()

    /**
     * Reads the next long from the buffer and unpacks it.
     *
     * @return [Long] value
     */
    fun readPackedLong(): Long = parcel.readLong().unpackLong()

    /**
     * Reads the next packed long from the buffer and converts it to a time value.
     *
     * @return [Long] value
     */
    fun readTime(): Long = readPackedLong().time

    /**
     * Reads a [Shadow] made of a time value, an offset of two floats and a float.
     *
     * @return [Shadow] value
     */
    fun readOffset(): Shadow = Shadow(readTime(), offset(readFloat(), readFloat()), readFloat())

    /**
     * Reads a [Size] made of two floats.
     *
     * @return [Size] value
     */
    fun readSize(): Size = Size(readFloat(), readFloat())

    /**
     * Reads a type byte and, unless the type is unspecified, a float value.
     *
     * @return [Long] packed value
     */
    fun readColor(): Long {
        // Only type bytes 1 and 2 are followed by a float. Any other byte means unspecified, and
        // nothing more is read.
        val colorspace = when (readByte().toInt()) {
            1 -> ColorValues.Srgb
            2 -> ColorValues.Alternate
            else -> ColorValues.Unspecified
        }
        return if (colorspace != ColorValues.Unspecified)
            ColorAlpha.withAlpha(readFloat(), colorspace)
        else
            PackedColor.Unset
    }

    fun readFontWeight(): androidx.compose.ui.text.font.o = androidx.compose.ui.text.font.o(readInt())

    fun readFontSynthesis(): Int = when (readByte().toInt()) {
        0 -> androidx.compose.ui.text.font.m.b.b()
        1 -> androidx.compose.ui.text.font.m.b.a()
        2 -> androidx.compose.ui.text.font.m.b.d()
        3 -> androidx.compose.ui.text.font.m.b.c()
        else -> androidx.compose.ui.text.font.m.b.b()
    }

    fun readFontStyle(): Int = when (readByte().toInt()) {
        0 -> androidx.compose.ui.text.font.l.b.b()
        1 -> androidx.compose.ui.text.font.l.b.a()
        else -> androidx.compose.ui.text.font.l.b.b()
    }

    fun readTextDecoration(): TextDecoration {
        val mask = readInt()
        // Infix and binds tighter than !=, so this tests the masked bits.
        val underline = mask and TextDecoration.Underline.mask != 0
        val lineThrough =
            mask and TextDecoration.LineThrough.mask != 0

        // If both bits are set, the two decorations are combined into one. A mask of 0 gives None.
        return when {
            underline && lineThrough ->
                TextDecoration.combine(
                    listOf(TextDecoration.Underline, TextDecoration.LineThrough)
                )
            underline -> TextDecoration.Underline
            lineThrough -> TextDecoration.LineThrough
            else -> TextDecoration.None
        }
    }

    fun readTextStyle(): TextStyle {
        val decoder = SpanStyleBuilder()
        // Each entry is a one-byte tag followed by its payload. Parsing stops early when too few
        // bytes remain, and the fields set so far are kept.
        loop@ while (available() > 1) {
            val index = readByte()
            // Unknown tags consume no payload, so the next byte is read as a tag.
            when (index.toInt()) {
                // fontSize
                1 -> {
                    if (available() < 8) break@loop
                    // Eight bytes for one packed long.
                    decoder.setFontSize(readTime())
                }

                // color
                2 -> {
                    if (available() < 5) break@loop
                    decoder.setColor(readColor())
                }

                // fontWeight
                3 -> {
                    if (available() < 4) break@loop
                    decoder.setFontWeight(readFontWeight())
                }

                // style
                4 -> {
                    if (available() < 1) break@loop
                    decoder.setFontStyle(androidx.compose.ui.text.font.l.c(readFontStyle()))
                }

                // synthesis
                5 -> {
                    if (available() < 1) break@loop
                    decoder.setFontSynthesis(androidx.compose.ui.text.font.m.e(readFontSynthesis()))
                }

                // fontFamily
                6 -> {
                    decoder.setFontFamily(readString())
                }

                // background
                7 -> {
                    if (available() < 5) break@loop
                    decoder.setBackgroundColor(readColor())
                }

                // letterSpacing
                8 -> {
                    if (available() < 4) break@loop
                    decoder.setLetterSpacing(readScaledFloat().sp)
                }

                // size
                9 -> {
                    if (available() < 8) break@loop
                    // Two floats of four bytes each.
                    decoder.setSize(readSize())
                }

                // baselineOffset
                10 -> {
                    if (available() < 8) break@loop
                    decoder.setBaselineShift(readTime())
                }

                // decoration
                11 -> {
                    if (available() < 4) break@loop
                    decoder.setTextDecoration(readTextDecoration())
                }

                // shadow
                12 -> {
                    // 20 bytes: an 8-byte time value plus three 4-byte floats.
                    if (available() < 20) break@loop
                    decoder.setShadow(readOffset())
                }

                else -> {}
            }

        }
        return decoder.build()
    }
}
