package unnamed

data class WhitePoint(val x: Float, val y: Float) {

    constructor(x: Float, y: Float, z: Float) : this(x, y, z, x + y + z)

    /**
     * Divides by the sum to get chromaticity. For example, (2, 2, 1) has a sum of 5 and gives
     * (0.4, 0.4). A sum of zero gives non-finite values.
     */
    constructor(x: Float, y: Float, z: Float, sum: Float) : this(x / sum, y / sum)

    /**
     * Scales so Y is 1. A y of zero makes X and Z infinite.
     */
    fun toXyzArray(): FloatArray {
        val chromaticityX = x
        val chromaticityY = y

        val xyz = FloatArray(3)

        // chromaticityX + chromaticityY + chromaticityZ = 1
        // chromaticityZ = 1 - chromaticityX - chromaticityY
        xyz[0] = chromaticityX / chromaticityY // X = chromaticityX * Y / chromaticityY (Y is set to 1)
        xyz[1] = 1f // Y
        xyz[2] = (1f - chromaticityX - chromaticityY) / chromaticityY // Z = chromaticityZ * Y / chromaticityY

        return xyz
    }
}
