package com.solnofen.fxtrade

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * A dimming layer over the phone screen (in overlay_container, on the back stack under its class
 * name): a tap on it closes it, as Back does.
 */
class OverlayFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            setBackgroundColor(Color.argb(0x99, 0, 0, 0))
            isClickable = true
            setOnClickListener { parentFragmentManager.popBackStack() }
        }

    companion object {
        fun newInstance(): OverlayFragment = OverlayFragment()
    }
}
