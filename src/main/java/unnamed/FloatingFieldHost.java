package unnamed;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;

/**
 * An activity that shows a fragment's tracked input field in its floating field window.
 */
public interface FloatingFieldHost {

    void attachFloatingField(Fragment parent, TrackedFieldLayout fieldContainer, FieldBoundsDelegate boundsDelegate);

    void dismissFloatingField();

    void onFloatingFieldShown();

    void onFloatingFieldHidden();
}
