/*
 * Base preference screen that keeps its settings in a SharedPreferences file named after the
 * platform. It delegates back presses, and attach and detach, to a BackPressedBehavior helper.
 */
package com.solnofen.fxtrade

import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.solnofen.fxtrade.lib.BackPressHandler
import com.solnofen.fxtrade.lib.BackPressedBehavior
import unnamed.Logger

open class BackPressedPreferenceFragment : PreferenceFragmentCompat(), BackPressHandler {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        Logger.info("Create preferences with name `${
            MainApplication.instance.getPlatformName()
        }`")

        // Preferences added after this point read and write that platform-named file instead of
        // the default one.
        preferenceManager.sharedPreferencesName = MainApplication.instance.getPlatformName()
    }

    private val impl by lazy { BackPressedBehavior.forFragment(this) }
    private val simpleName = this::class.java.simpleName

    /**
     * Uses the runtime subclass name, so each subclass gets its own tag.
     */
    override val backStackTag: String
        get() = simpleName

    /**
     * The helper is notified before the superclass attach and before the superclass detach.
     */
    override fun onAttach(context: Context) {
        impl.onAttach()
        super.onAttach(context)
    }

    override fun onBackPressedFragment(): Boolean {
        return impl.handleBackPress()
    }

    override fun onDetach() {
        impl.onDetach()
        super.onDetach()
    }
}
