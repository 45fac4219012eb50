package com.solnofen.fxtrade.gcm.data

/**
 * Determine if the FxAlert carries a price signal.
 */
val FxAlert?.isPriceSignal get() = this?.pricesignal != null

/**
 * Determine if the FxAlert is a trigger order or margin alert.
 */
val FxAlert?.isExecution get() = this?.execution != null
