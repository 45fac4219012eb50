package unnamed;

import android.view.View;

import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;

/**
 * The screen's number pad for the chart's entry fields (indicator settings, units): shown for a
 * field, kept clear of the other visible fields the bounds name, and hidden.
 */
public interface InputMethodProvider {
    void show(View anchor, TrackedFieldLayout fieldLayout, HeaderInputMethodProvider bounds);

    void hideInputMethod();
}
