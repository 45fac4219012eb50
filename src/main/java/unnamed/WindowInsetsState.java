/*
 * Wraps a WindowInsetsCompat and gives its insets for a type mask as plain left, top, right and
 * bottom values, with the mask helpers kept in Types.
 */
package unnamed;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * The window insets handed to a view, by inset type.
 */
public final class WindowInsetsState {
    public static final WindowInsetsState CONSUMED = new WindowInsetsState(WindowInsetsCompat.CONSUMED);

    public final WindowInsetsCompat insets;

    public WindowInsetsState(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    /**
     * Masks can be combined, as in Types.systemBars() | Types.displayCutout(), to get the insets
     * of those types together.
     */
    public InsetValues getInsets(int typeMask) {
        Insets i = insets.getInsets(typeMask);
        return new InsetValues(i.left, i.top, i.right, i.bottom);
    }

    public static final class Types {
        private Types() {
        }

        public static int systemBars() {
            return WindowInsetsCompat.Type.systemBars();
        }

        public static int displayCutout() {
            return WindowInsetsCompat.Type.displayCutout();
        }
    }
}
