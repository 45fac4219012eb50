package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Number entry of the rate panels.
 */
public final class SymbolFormatter {
    private SymbolFormatter() {
    }

    /** The field then refuses input that would give it more than {@code precision} decimals. */
    public static void setPrecision(EditText field, final int precision) {
        field.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                return dot >= 0 && result.length() - dot - 1 > precision ? "" : null;
            }
        }});
    }
}
