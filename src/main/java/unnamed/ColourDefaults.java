/*
 * Reads the colour array resource once, at construction, into a plain int array, then recycles the
 * TypedArray.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

import com.solnofen.fxtrade.R;

/**
 * The default palette for indicator and drawing lines (R.array.indicator_colours).
 */
public class ColourDefaults {
    public final int[] defaultColours;

    public ColourDefaults(Context context) {
        TypedArray array = context.getResources().obtainTypedArray(R.array.indicator_colours);
        defaultColours = new int[array.length()];
        for (int i = 0; i < defaultColours.length; i++) {
            // An undefined entry becomes 0.
            defaultColours[i] = array.getColor(i, 0);
        }
        // Once recycled, the TypedArray must not be read again, so every entry is copied first.
        array.recycle();
    }
}
