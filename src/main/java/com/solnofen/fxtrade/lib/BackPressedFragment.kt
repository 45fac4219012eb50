/*
 * Fragment base class that hands back presses and attach/detach events to a device-specific
 * BackPressedBehavior.
 */
package com.solnofen.fxtrade.lib

import android.content.Context
import androidx.fragment.app.Fragment

abstract class BackPressedFragment : Fragment(), BackPressHandler {

    /**
     * Lazy, so the resource lookup in forFragment first runs when onAttach touches it, not at
     * construction.
     */
    private val impl: BackPressedBehavior by lazy {
        BackPressedBehavior.forFragment(this)
    }

    /**
     * Defaults to the runtime subclass's simple name.
     */
    override val backStackTag: String = javaClass.simpleName

    override fun onAttach(context: Context) {
        impl.onAttach()
        super.onAttach(context)
    }

    override fun onBackPressedFragment(): Boolean = impl.handleBackPress()

    override fun onDetach() {
        impl.onDetach()
        super.onDetach()
    }
}
