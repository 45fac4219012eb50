package unnamed;

/**
 * A matrix over <i>GF</i>(2), each row stored as bits packed into int words.
 */
public class GF2Matrix extends AbstractMatrix {

    // the number of int words a row vector requires
    public int wordCount;

    public int[][] rows;

    /**
     * Constructs a <code>GF2Matrix</code> with the given number of columns from
     * the given rows of int words. Unused bits in the last word of each row are
     * cleared. The matrix keeps a reference to the given array, so a change in
     * the <code>GF2Matrix</code> also changes this array.
     * 
     * @param numColumns
     *            the number of columns of the matrix
     * @param rows
     *            the rows of the matrix as int words
     */
    public GF2Matrix(int numColumns, int[][] rows) {
        if (rows[0].length != ((numColumns + 31) >> 5)) {
            throw new ArithmeticException(
                    "Int array does not match given number of columns.");
        }
        numColumns = numColumns;
        this.numColumns = numColumns;
        numRows = rows.length;
        wordCount = rows[0].length;
        int r = numColumns & 0x1f;
        int bitMask;
        if (r != 0) {
            bitMask = (1 << r) - 1;
        } else {
            bitMask = -1; // 0xFFFFFFFFL
        }
        for (int i = 0; i < numRows; i++) {
            rows[i][wordCount - 1] &= bitMask;
        }
        this.rows = rows;
    }

    /**
     * Returns an encoded form of this <code>GF2Matrix</code> as byte array. The
     * first four bytes give the number of rows, the next four bytes the number
     * of columns, followed by the bits of each row.
     * 
     * @return the encoded form of this <code>GF2Matrix</code>
     */
    public byte[] toBytes() {
        int n = (numColumns + 7) >>> 3;
        byte[] res = new byte[n * numRows + 8];
        int off = 0;
        IntCodec.writeInt(numRows, res, off);
        off += 4;
        IntCodec.writeInt(numColumns, res, off);
        off += 4;
        int s = numColumns >>> 5;
        int t = numColumns & 0x1f;
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < s; j++, off += 4) {
                IntCodec.writeInt(rows[i][j], res, off);
            }
            for (int j = 0; j < t; j += 8) {
                res[off++] = (byte) ((rows[i][s] >>> j) & 0xff);
            }
        }
        return res;
    }

    /**
     * Compares this <code>GF2Matrix</code> with the specified object for equality.
     * 
     * @param other another object
     * @return true if the objects are the same, false otherwise.
     */
    public boolean equals(Object other) {
        if (!(other instanceof GF2Matrix)) {
            return false;
        }
        GF2Matrix otherMatrix = (GF2Matrix) other;
        if (numRows != otherMatrix.numRows || numColumns != otherMatrix.numColumns
                || wordCount != otherMatrix.wordCount) {
            return false;
        }

        for (int i = 0; i < numRows; i++) {
            if (!IntArrayUtil.arraysEqual(rows[i], otherMatrix.rows[i])) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int hash = 31 * (31 * numRows + numColumns) + wordCount;
        for (int i = 0; i < numRows; i++) {
            hash = 31 * hash + IntArrayHash.hash(rows[i]);
        }
        return hash;
    }

    public String toString() {
        int rowLength = numColumns & 0x1f; // bits in the last word of a row
        int rowsLeft = wordCount; // full words of a row
        if (rowLength != 0) {
            rowsLeft--;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < numRows; i++) {
            sb.append(i + ": ");
            for (int j = 0; j < rowsLeft; j++) {
                long e = rows[i][j];
                for (int k = 0; k < 32; k++) {
                    if (((e >>> k) & 1L) == 0L) {
                        sb.append('0');
                    } else {
                        sb.append('1');
                    }
                }
                sb.append(' ');
            }
            long e = rows[i][wordCount - 1];
            for (int k = 0; k < rowLength; k++) {
                if (((e >>> k) & 1L) == 0L) {
                    sb.append('0');
                } else {
                    sb.append('1');
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Generates a new <code>GF2Matrix</code> that is an copy of the specified
     * <code>GF2Matrix</code>.
     * 
     * @param other a matrix over <i>GF</i>(2)
     */
    public GF2Matrix(GF2Matrix other) {
        numColumns = other.getNumColumns();
        numRows = other.getNumRows();
        wordCount = other.wordCount;
        rows = new int[other.rows.length][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = IntArrayUtil.copy(other.rows[i]);
        }
    }

    /**
     * Constructs a <code>GF2Matrix</code> from its encoded form as produced by
     * {@link #toBytes()}.
     * 
     * @param bytes
     *            the encoded matrix
     */
    public GF2Matrix(byte[] bytes) {
        if (bytes.length < 9) {
            throw new ArithmeticException(
                    "given array is not an encoded matrix over GF(2)");
        }
        int off = 0;
        numRows = IntCodec.readInt(bytes, off);
        off += 4;
        numColumns = IntCodec.readInt(bytes, off);
        off += 4;
        int n = (numColumns + 7) >>> 3;
        if ((numRows <= 0) || (numRows * n != bytes.length - off)) {
            throw new ArithmeticException(
                    "given array is not an encoded matrix over GF(2)");
        }
        wordCount = (numColumns + 31) >>> 5;
        rows = new int[numRows][wordCount];
        int s = numColumns >> 5;
        int t = numColumns & 0x1f;
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < s; j++, off += 4) {
                rows[i][j] = IntCodec.readInt(bytes, off);
            }
            for (int j = 0; j < t; j += 8) {
                rows[i][s] ^= (((long) bytes[off++]) & 0xff) << j;
            }
        }
    }
}
