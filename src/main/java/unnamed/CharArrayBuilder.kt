/*
 * Collects chars in a growable buffer that starts from the given array's contents, and returns a
 * copy trimmed to the chars held.
 */
package unnamed

internal class CharArrayBuilder(bufferWithData: CharArray) :
    ArrayBuilder<CharArray>() {
    private var buffer: CharArray = bufferWithData

    init {
        ensureCapacity(10)
    }

    @JvmField
    var size: Int = bufferWithData.size

    public override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) {
            // Grows to at least twice the current length, so a 10-char buffer asked for 11 becomes
            // 20 chars and later appends seldom copy.
            buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
        }
    }

    public override fun getSize(): Int {
        return size
    }

    fun append(c: Char) {
        ensureCapacity()
        val array = buffer
        val index = getSize()
        size = index + 1
        array[index] = c
    }

    public override fun toCharArray(): CharArray {
        return buffer.copyOf(getSize())
    }
}
