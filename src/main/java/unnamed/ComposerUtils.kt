package unnamed

import androidx.compose.runtime.Composer

/**
 * Helpers for updating values through a [Composer]
 */
object ComposerUtils {

    /**
     * Returns the given composer unchanged
     */
    fun <T> requireComposer(composer: Composer): Composer {
        return composer
    }

    /**
     * Remember the value and apply the block if it has changed
     */
    fun rememberAndUpdate(c: Composer, value: Any?, block: ComposableBlock) {
        // Runs the block on first insertion, and afterwards only when the remembered value is not
        // equal to the new one.
        if (c.inserting || c.rememberedValue() != value) {
            c.updateRememberedValue(value)
            c.apply(value, block)
        }
    }
}
