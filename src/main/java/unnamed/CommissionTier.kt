package unnamed

/**
 * One commission tier of an instrument: the rate charged per unit for up to units units.
 */
class CommissionTier(private val units: Double, private val rate: Double) {
    fun units(): Double = units

    fun rate(): Double = rate
}
