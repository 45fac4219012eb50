/*
 * Wraps Android display and text-input helpers: an instance captures the default display's metrics
 * once at construction for sp conversion, while the static methods read metrics, resources or
 * views on each call. The input helpers build on one another: setDigitsInput calls
 * limitInputLength, which calls disableSoftInput, then installs a digit key listener.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

public class DisplayUtils {

	public final DisplayMetrics metrics;

	public DisplayUtils(Context context) {
		// Filled once from the default display, so later display changes are not reflected in this
		// instance.
		metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
	}

	public float spToPx(float sp) {
		// Scales by the font-scaled density, e.g. 14 sp at a scaledDensity of 2.0 gives 28 px.
		return sp * metrics.scaledDensity;
	}
	
	public static int dpToPx( Context context, float dp) {
		// A null context yields 0 instead of throwing.
		if ( context == null)
			return 0;
		
        // The float result is truncated by the cast, e.g. 10.5 dp at density 1.5 gives 15.75 and
        // returns 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
	
	public static Rect getViewRect( View v) {
		int[] location = { 0, 0 };
        v.getLocationOnScreen(location);
        // Right and bottom are the screen origin plus the view's current width and height, so the
        // rect is in screen coordinates.
        return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
	}
	
	public static int getStatusBarHeight(Resources res) {
	    int result = 0;
	    int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
	    // getIdentifier returns 0 when the system dimension is not found, leaving the height at 0.
	    if (resourceId > 0) {
	        result = res.getDimensionPixelSize(resourceId);
	    }
	    return result;
	}

	public static int getScreenHeight(Context context) {
		// A fresh DisplayMetrics is queried on every call rather than reusing the instance field.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}
	
	public static int getScreenWidth(Context context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	public static void limitInputLength(EditText view) {
		disableSoftInput(view);
		// setFilters replaces every existing filter with this single 8-character limit.
		view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
	}

	public static void setDigitsInput(EditText view, char decimalSeparator) {
		limitInputLength(view);
		setDigitKeyListener(view, decimalSeparator);
	}

	public static void limitFormattedLength(EditText view) {
		disableSoftInput(view);
		// The limit is the length of a reference number formatted in the view's locale, e.g. 13
		// characters for "12,345,678.91".
		NumberFormat numberInstance = NumberFormat.getNumberInstance(view.getContext().getResources().getConfiguration().locale);
		String refFormatted = numberInstance.format(12345678.91);
		view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(refFormatted.length()) });
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static void disableSoftInput(EditText view) {
		view.setShowSoftInputOnFocus(false);
	}

	public static void replaceOrAddFilter(TextView view, InputFilter newFilter) {
		InputFilter[] filters = view.getFilters();
		String name = newFilter.getClass().getName();
		// Filters match by class name, so only the first filter of the same class is replaced in
		// place; otherwise a copy one slot longer gets the new filter appended at the end.
		for (int i = 0, length = filters.length; i < length; i++) {
			InputFilter filter = filters[i];
			if (filter.getClass().getName().equals(name)) {
				filters[i] = newFilter;
				view.setFilters(filters);
				return;
			}
		}
		InputFilter[] newFilters = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, newFilters, 0, filters.length);
		newFilters[filters.length] = newFilter;
		view.setFilters(newFilters);
	}

	public static void setDigitKeyListener(EditText editText, char decimalSeparator) {
		// Accepted keys are the ten digits plus the given separator character.
		editText.setKeyListener(DigitsKeyListener.getInstance("0123456789" + decimalSeparator));
	}
}
