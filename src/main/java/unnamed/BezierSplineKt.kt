/*
 * Precomputes a lookup table for a cubic Bézier easing curve by sampling evenly spaced inputs and
 * inverting the curve with bisection. makeSpline forwards to computeSplineSamples, which writes
 * into caller-owned arrays that must hold at least nbSamples + 1 entries. The final slot is set to
 * 1 after the loop.
 */
package unnamed

import kotlin.math.abs

/**
 * Fills [px] with spline positions and [py] with spline times for [nbSamples] + 1 samples.
 */
fun makeSpline(px: FloatArray, py: FloatArray, nbSamples: Int) {
    computeSplineSamples(px, py, nbSamples)
}

fun computeSplineSamples(splinePositions: FloatArray, splineTimes: FloatArray, nbSamples: Int) {
    val start = 0f
    val end = 1f

    // Both lower bounds carry over from one sample to the next.
    var lower = start
    var lower2 = start
    // Each target is at least the one before it, so the root found for the previous sample is a
    // valid lower bound for the next.
    var i = 0

    while (i < nbSamples) {
        var currentT: Float
        // Target value for sample i: with nbSamples = 4 the targets are 0, 0.25, 0.5 and 0.75.
        val distance = i.toFloat() / nbSamples
        var guess: Float
        var upper = end
        val error = 1e-5

        // Bisects t until the curve with inner control values 0.175 and 0.35 is within 1e-5 of
        // distance.
        while (true) {
            currentT = lower + (upper - lower) / 2.0f
            val inverse = 1.0f - currentT
            val tangentX = 3.0f * currentT * inverse
            val cubeT = currentT * currentT * currentT
            guess = tangentX * (inverse * 0.175f + currentT * 0.35000002f) + cubeT
            if (abs(guess - distance) < error) {
                break
            } else if (guess > distance) {
                upper = currentT
            } else {
                lower = currentT
            }
        }

        val inverse = 1.0f - currentT
        // Evaluates the other curve, with inner values 0.5 and 1.0, at the t just found.
        splinePositions[i] = 3.0f * currentT * inverse * (inverse * 0.5f + currentT * 1.0f) +
            currentT * currentT * currentT

        var upper2 = end
        var guess2: Float

        // Same search with the two curves swapped, which turns this distance into a time.
        while (true) {
            currentT = lower2 + (upper2 - lower2) / 2.0f
            val inverseT = 1.0f - currentT
            val tangentT = 3.0f * currentT * inverseT
            val cubeT = currentT * currentT * currentT
            guess2 = tangentT * (inverseT * 0.5f + currentT) + cubeT
            if (abs(guess2 - distance) < error) {
                break
            } else if (guess2 > distance) {
                upper2 = currentT
            } else {
                lower2 = currentT
            }
        }

        val inverse2 = 1.0f - currentT
        val tangentX2 = 3.0f * currentT * inverse2
        val cubeT2 = currentT * currentT * currentT
        splineTimes[i] = tangentX2 * (inverse2 * 0.175f + currentT * 0.35000002f) + cubeT2
        i++
    }

    splineTimes[nbSamples] = 1f
    splinePositions[nbSamples] = 1f
}

fun <T> Density.createEasing(): VectorConverterSource<T> {

    return DecaySpecFactory.create(SplineDecaySpec(this))
}
