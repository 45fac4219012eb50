package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays out an input fragment's suggestions a page at a time (BaseInputFragment); a tapped
 * suggestion goes into the input.
 */
public interface InputPresenter {
    void show(ViewGroup container, TextView input);

    void previousPage();

    void nextPage();
}
