/*
 * Splits a value in [0,1] into two parts written to a two-element array. For example, 0.25 gives
 * [0.5, 0], 0.75 gives [0, 0.5] and 0.5 gives [0, 0].
 */
package unnamed;

public final class SplitUtils {

    public static void split(float range, float[] splitValues) {
        if (range <= 0.5f) {
            splitValues[0] = 1.0f - (range * 2.0f);
            splitValues[1] = 0.0f;
            return;
        }
        splitValues[0] = 0.0f;
        splitValues[1] = (range * 2.0f) - 1.0f;
    }
}
