package unnamed;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * Set-up of the chart's units field, which is typed on the app's own number pad.
 */
public final class InputUtils {
    private InputUtils() {
    }

    /** The field accepts digits and the given decimal separator. */
    public static void setDecimalSeparator(EditText field, char separator) {
        field.setKeyListener(DigitsKeyListener.getInstance("0123456789" + separator));
    }

    /** Focus on the field does not bring up the system keyboard. */
    public static void disableSoftKeyboard(EditText field) {
        field.setShowSoftInputOnFocus(false);
        field.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /** Taps put the cursor at the end of the text. */
    public static void lockCursorToEnd(final EditText field) {
        field.setOnClickListener(v -> field.setSelection(field.getText().length()));
    }
}
