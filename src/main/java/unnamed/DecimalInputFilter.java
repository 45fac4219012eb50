package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.text.DecimalFormatSymbols;

/**
 * Refuses an edit that would give the number in a field more decimals than allowed (0: whole
 * numbers only).
 */
public class DecimalInputFilter implements InputFilter {
    public final int decimals;

    public DecimalInputFilter(int decimals) {
        this.decimals = decimals;
    }

    /** Puts the filter on the field in place of its other filters. */
    public static void apply(EditText field, int decimals) {
        field.setFilters(new InputFilter[]{new DecimalInputFilter(decimals)});
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        int point = result.indexOf(separator);
        if (point < 0) {
            return null;
        }
        if (decimals == 0 || result.indexOf(separator, point + 1) >= 0 || result.length() - point - 1 > decimals) {
            return "";
        }
        return null;
    }
}
