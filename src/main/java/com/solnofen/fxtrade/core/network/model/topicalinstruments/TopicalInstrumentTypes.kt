/*
 * Groups the topical instrument category names as compile-time string constants on an annotation
 * that is kept at runtime.
 */
package com.solnofen.fxtrade.core.network.model.topicalinstruments

@Retention(AnnotationRetention.RUNTIME)
annotation class TopicalInstrumentTypes {
    companion object {
        const val HOT = "HOT"
        const val VOLATILE = "VOLATILE"
        const val BEARISH = "BEARISH"
        const val BULLISH = "BULLISH"
        const val POPULAR = "POPULAR"
    }
}
