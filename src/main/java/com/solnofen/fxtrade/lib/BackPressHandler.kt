package com.solnofen.fxtrade.lib

interface BackPressHandler {

    /**
     * The tag identifying this fragment on the back stack.
     */
    val backStackTag: String

    /**
     * Returns true if the back press is consumed and handled by this callback
     */
    fun onBackPressedFragment(): Boolean

    /**
     * Defaults to a no-op, so implementers only override it when they react to activation.
     */
    fun setActive(isActive: Boolean) { }
}
