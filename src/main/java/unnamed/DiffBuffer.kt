package unnamed

/**
 * Growable int stack holding flat triples (and quads).
 * The triples can be sorted by their first element, with ties ordered by their second element.
 */
class DiffBuffer(initialCapacity: Int) {
    var data = IntArray(initialCapacity)
    var size: Int = 0

    operator fun get(index: Int): Int {
        return data[index]
    }
    fun size(): Int {
        return size
    }
    fun isNotEmpty(): Boolean {
        return size != 0
    }
    /**
     * True when the triple at i sorts at or before the triple at j. Equal pairs count as true, so
     * partition moves ties left of the pivot.
     */
    fun compareAt(i: Int, j: Int): Boolean {
        val d = data
        // Order by the first element, ties ordered by the second element
        return if ((d[i] < d[j]) || ((d[i] == d[j]) && (d[i + 1] <= d[j + 1]))) {
            true
        } else {
            false
        }
    }
    /**
     * Partitions triples whose start offsets lie in min..max, stepping by stride, with the triple
     * at max as the pivot. Returns the pivot's final start offset.
     */
    fun partition(min: Int, max: Int, stride: Int): Int {
        var i: Int = min - stride
        var j: Int = min
        while (j < max) {
            if (compareAt(j, max)) {
                i += stride
                swapTriple(i, j)
            }
            j += stride
        }
        i += stride
        swapTriple(i, max)
        return i
    }
    fun pop(): Int {
        return data[--size]
    }
    /**
     * Stores x+size, y+size, size. For example, pushTriple(2, 5, 4) stores 6, 9, 4. The array
     * doubles before the write when full.
     */
    fun pushTriple(x: Int, y: Int, size: Int) {
        if (this.size + 3 >= data.size) {
            data = data.copyOf(data.size * 2)
        }
        data[this.size] = x + size
        data[this.size + 1] = y + size
        data[this.size + 2] = size
        this.size += 3
    }
    fun pushQuad(oldStart: Int, oldEnd: Int, newStart: Int, newEnd: Int) {
        // Quads share the same stack as the triples
        val newSize: Int = size + 4
        if (newSize >= data.size) {
            data = data.copyOf(data.size * 2)
        }
        data[size] = oldStart
        data[size+1] = oldEnd
        data[size+2] = newStart
        data[size+3] = newEnd
        size = newSize
    }
    fun sortAll() {
        val n: Int = size
        if (n % 3 != 0) {
            ErrorUtils.fail("Array size not a multiple of 3")
        }
        // n - 3 is the start of the last triple. For example, n = 9 sorts the starts 0, 3 and 6.
        // One triple or none is already sorted.
        if (n > 3) {
            sortRange(0, n - 3, 3)
        }
    }
    /**
     * min and max are inclusive triple start offsets.
     */
    fun sortRange(min: Int, max: Int, stride: Int) {
        if (min < max) {
            // pi is the partitioning index, the pivot triple is now in its final place
            val pi: Int = partition(min, max, stride)
            // Separately sort elements before partition and after partition
            sortRange(min, pi-stride, stride)
            sortRange(pi+stride, max, stride)
        }
    }
    fun swapTriple(i: Int, j: Int) {
        ArrayUtils.swap(data, i, j)
        ArrayUtils.swap(data, i + 1, j + 1)
        ArrayUtils.swap(data, i + 2, j + 2)
    }
}
