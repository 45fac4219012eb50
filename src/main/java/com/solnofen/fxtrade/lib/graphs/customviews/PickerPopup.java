/*
 * Base PopupWindow for pickers. It inflates the given layout as content, finds the optional
 * arrow_down image and sizes the window to wrap its content. It converts the dp sizes to pixels
 * and stores them in static fields, which every constructor call overwrites and every instance
 * shares, so subclass constructors may read them only after super returns.
 * showPickerPopupAtLocation shows or hides the arrow, then shows the window.
 */
package com.solnofen.fxtrade.lib.graphs.customviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solnofen.fxtrade.lib.R;

public abstract class PickerPopup extends PopupWindow{
	public static final int PICKER_BUTTON_DP = 37;
	public static final int PICKER_BUTTON_MARGIN_DP = 2;
	protected static final int HALF_DOWN_ARROW_WIDTH = 16;
	protected static int PICKER_BUTTON_MARGIN_PX; 
	protected static int PICKER_BUTTON_PX;

	Context context;	
	ImageView downArrow;
	
	public PickerPopup(Context context, int layoutId) {
		super(context);
		this.context = context;		
		// A non-null background is set so the outside-touchable setting below can dismiss the
		// popup on outside taps.
		setBackgroundDrawable(new BitmapDrawable());
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(inflater.inflate(layoutId, null, false));
		downArrow = getContentView().findViewById(R.id.arrow_down);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

		// At density 2 these give a 4 px margin and a 74 px button.
		PICKER_BUTTON_MARGIN_PX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PICKER_BUTTON_MARGIN_DP, context.getResources().getDisplayMetrics());
		PICKER_BUTTON_PX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PICKER_BUTTON_DP, context.getResources().getDisplayMetrics());
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
	}

	
	public void showPickerPopupAtLocation(View anchor, int gravity, int x, int y, boolean hideArrow) {
		// Layouts without arrow_down leave downArrow null, so the arrow step is skipped for them.
		if(downArrow != null) {
			if(hideArrow) {
				downArrow.setVisibility(View.GONE);
			} else {		
				downArrow.setVisibility(View.VISIBLE);
			}
		}
		showAtLocation(anchor, gravity, x, y);
	}
}
