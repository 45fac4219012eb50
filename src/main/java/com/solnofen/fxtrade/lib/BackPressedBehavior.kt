/*
 * Base strategy for handling a back press, with attach and detach hooks. forFragment picks the
 * tablet or phone variant from the is_tablet boolean resource.
 */
package com.solnofen.fxtrade.lib

import androidx.fragment.app.Fragment
import unnamed.PhoneBackPressedBehavior
import unnamed.TabletBackPressedBehavior

abstract class BackPressedBehavior {

    abstract fun handleBackPress(): Boolean

    open fun onAttach() { }

    open fun onDetach() { }

    companion object {
        fun forFragment(fragment: Fragment): BackPressedBehavior {
            return if (fragment.resources.getBoolean(R.bool.is_tablet)) {
                TabletBackPressedBehavior(fragment)
            } else {
                PhoneBackPressedBehavior(fragment)
            }
        }
    }
}
