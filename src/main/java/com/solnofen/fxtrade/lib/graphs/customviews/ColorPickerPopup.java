/*
 * Shows a popup grid of colour swatches built from the indicator_colours array, five per row,
 * inside the layout that PickerPopup inflates. A transparent overlay turns finger-down and drag
 * positions into a cell index. It reports the index to the ColorPickerListener and, if one is set,
 * to the ColorSelectedListener along with pickedIndex and dismissOnPick, then highlights that
 * cell. Lifting the finger dismisses the popup. previousColorIndex is shared by touch handling,
 * selectColorGridItem and clearLastItemSelection, so each cell is reported once per stay and the
 * old outline is restored. setAlpha repaints every swatch with a new alpha.
 */
package com.solnofen.fxtrade.lib.graphs.customviews;

import unnamed.ColorSelectedListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.solnofen.fxtrade.lib.R;

public class ColorPickerPopup extends PickerPopup {

	/**
	 * Columns per row, and the same index rule is used for building and hit-testing: index = row*5
	 * + column, so index 7 is row 1, column 2.
	 */
	public static final int maxColumns = 5;
	
	/**
	 * A swatch whose colour equals this resource's colour gets the clear-pattern drawable instead
	 * of a rounded fill.
	 */
	public static final int transparentColorId = R.color.almost_clear;
	
	ColorPickerListener listener;
	/**
	 * Index of the highlighted cell, or -1 when none is highlighted.
	 */
	int previousColorIndex = -1;
	private int currentAlpha = -1; // invalid starting alpha
	
	final int[] colorres; 
	/**
	 * Swatch buttons indexed [row][column], kept so setAlpha can repaint them.
	 */
	final Button[][] allButtons;
	TableLayout myGrid;

	/** The colour well a picked colour is for (ModifyIndicatorSettings' style rows and drawing wells). */
	ColorSelectedListener selectedListener;
	/**
	 * Sent back through onColorSelected with every pick, so the receiver knows which style entry
	 * the colour belongs to.
	 */
	int pickedIndex = 0;
	boolean dismissOnPick = false;
	View selectedButton;

	/** A popup that reports its picks to the ColorSelectedListener set on it (setListener). */
	public ColorPickerPopup(Context appContext) {
		// The empty lambda keeps listener non-null, so the touch handler can call it without a
		// check.
		this(appContext, colorIndex -> { });
	}

	public ColorPickerPopup(Context appContext,ColorPickerListener listener) {
		super(appContext,R.layout.color_picker);
		
		this.listener = listener;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The context must be an Activity, or this cast throws ClassCastException.
		colorres = ((Activity)context).getResources().getIntArray(R.array.indicator_colours);

		myGrid = getContentView().findViewById(R.id.color_grid);
		final View dragOverlayView = getContentView().findViewById(R.id.color_picker_touch_overlay); // view for calculating drag motion
		
		getContentView().setPadding(PICKER_BUTTON_MARGIN_PX, PICKER_BUTTON_MARGIN_PX, PICKER_BUTTON_MARGIN_PX, PICKER_BUTTON_MARGIN_PX);

		/* Color grid */
		dragOverlayView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean consumed = false;
				final int x = (int) event.getX();
				final int y = (int) event.getY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Touches outside the overlay are ignored but still consumed, so dragging off
					// the grid keeps the last pick.
					if(x >= 0 && y >= 0 && x <= v.getWidth() && y <= v.getHeight()) {
							
						// map the touch position to a grid cell
						int column = (x-PICKER_BUTTON_MARGIN_PX)/(PICKER_BUTTON_PX+PICKER_BUTTON_MARGIN_PX*2);
						// Each cell is one button plus a margin on each side. At density 1 that is
						// 37 + 2*2 = 41 px, so x=90, y=50 gives column (90-2)/41 = 2, row 48/41 =
						// 1, index 7.
						int row = (y-PICKER_BUTTON_MARGIN_PX)/(PICKER_BUTTON_PX+PICKER_BUTTON_MARGIN_PX*2);
							
						int whichColorIndex = row*maxColumns+column;
						// Skipping the already highlighted index means a drag inside one cell
						// reports it only once.
						if((whichColorIndex < colorres.length) && (whichColorIndex != previousColorIndex)) {
							listener.colorSelectedAtIndex(whichColorIndex);
							if (selectedListener != null) {
								selectedListener.onColorSelected(whichColorIndex, pickedIndex, dismissOnPick);
							}
							selectColorGridItem(whichColorIndex);
						}
					}
					consumed = true;
					break;
				// Lifting the finger always closes the popup, whether or not a colour was picked.
				case MotionEvent.ACTION_UP:
					dismiss();
					consumed = true;
					break;
				}
				return consumed;
			}
		});

		// The row count is the colour count divided by five, rounded down, so 12 colours build 2
		// rows of 5 buttons.
		final int maxRows = colorres.length / maxColumns;
		allButtons = new Button[maxRows][maxColumns];
		int transparentColor = context.getResources().getColor(transparentColorId);
		
		// fill the color grid layout with a button for each color
		for (int j = 0; j < maxRows; j++) {
			TableRow tableRow = new TableRow(context);
			for (int i = 0; i < maxColumns; i++) {
				int whichColorIndex = j * maxColumns + i;
					if (whichColorIndex < colorres.length) {
						View outLineLayout = inflater.inflate(R.layout.color_button_frame, null);
						TableRow.LayoutParams params = new TableRow.LayoutParams(PICKER_BUTTON_PX, PICKER_BUTTON_PX);
						params.setMargins(PICKER_BUTTON_MARGIN_PX, PICKER_BUTTON_MARGIN_PX, PICKER_BUTTON_MARGIN_PX, PICKER_BUTTON_MARGIN_PX);
						outLineLayout.setLayoutParams(params);
						
						int currentColor = colorres[whichColorIndex];
						final Button colorButton = outLineLayout.findViewById(R.id.color_popup_button);
						if(currentColor != transparentColor) {
							
							// Eight radii, an x and a y for each of the four corners, all 3 px.
							float outerR[] = new float[8];
							outerR[0] = outerR[1] = outerR[2] = 
							outerR[3] = outerR[4] = outerR[5] =
							outerR[6] = outerR[7] = 3;

							RoundRectShape outerRoundRectShape = new RoundRectShape(outerR,null,null);							
							ShapeDrawable circleDrawable = new ShapeDrawable(outerRoundRectShape);
							
							circleDrawable.getPaint().setColor(colorres[whichColorIndex]);
							colorButton.setBackgroundDrawable(circleDrawable);
						} else {
							colorButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color_picker_clear));
						}
						allButtons[j][i] = colorButton;
						// The tag links a button to its frame. Highlighting repaints the frame,
						// which is the row's child, and leaves the swatch on the button untouched.
						colorButton.setTag(outLineLayout);
						tableRow.addView(outLineLayout);
					} else {
						break;
					}
				}
	
			myGrid.addView(tableRow);
			}
		}
	
	/**
	 * Clears the old highlight, then outlines the frame at row colorIndex/5, column colorIndex%5,
	 * and records the index so the next pick can undo it.
	 */
	public void selectColorGridItem(int colorIndex) {
		clearLastItemSelection();
		int row = colorIndex/maxColumns;
		int column = colorIndex%maxColumns;
		TableRow tableRow = (TableRow) myGrid.getChildAt(row);
		View item = tableRow.getChildAt(column);
		item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color_well_outline_selected));
		previousColorIndex = colorIndex;
	}
	
	/**
	 * Puts the plain outline back on the previously highlighted frame and resets the index to -1.
	 * Does nothing when no cell is highlighted.
	 */
	private void clearLastItemSelection() {
		if(previousColorIndex != -1) {
			int row = previousColorIndex/maxColumns;
			int column = previousColorIndex%maxColumns;
			TableRow pTableRow = (TableRow) myGrid.getChildAt(row);
			View pItem = pTableRow.getChildAt(column);
			pItem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color_well_outline));
			previousColorIndex = -1;
		}
	}
	
	public void showAtLocationWithColorIndex(View anchor, int gravity, int x, int y, int colorIndex, boolean hideArrow) {
		// position the arrow relative to the middle of the anchor
		RelativeLayout.LayoutParams downArrowParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
		// Shifts the popup left by three margins. The arrow's left margin is half the anchor width
		// minus the arrow's half width plus two margins: at density 1 with a 100 px anchor, 50 -
		// 16 + 4 = 38.
		x -= PICKER_BUTTON_MARGIN_PX*3;
		downArrowParams.leftMargin = anchor.getWidth()/2 - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HALF_DOWN_ARROW_WIDTH, context.getResources().getDisplayMetrics()) + PICKER_BUTTON_MARGIN_PX*2;
		downArrow.setLayoutParams(downArrowParams);
		showPickerPopupAtLocation(anchor,gravity,x,y,hideArrow);
		// A negative colorIndex shows the popup with no cell highlighted.
		if (colorIndex >= 0) {
			selectColorGridItem(colorIndex);
		} else {
			clearLastItemSelection();
		}
	}
	
	/**
	 * Repaints only when the alpha changes. Because currentAlpha starts at -1, the first call with
	 * any 0–255 value repaints every swatch, and that alpha replaces each colour's own.
	 */
	public void setAlpha(int alpha) {
		if (alpha != currentAlpha) {
			currentAlpha = alpha;
			int maxRows = colorres.length / maxColumns;
			int transparentColor = context.getResources().getColor(transparentColorId);
			for (int j = 0; j < maxRows; j++) {
				for (int i = 0; i < maxColumns; i++) {
					int whichColorIndex = j*maxColumns + i; 
					int currentColor = colorres[whichColorIndex];
					if (currentColor != transparentColor) {
						float outerR[] = new float[8];
						outerR[0] = outerR[1] = outerR[2] = 
						outerR[3] = outerR[4] = outerR[5] =
						outerR[6] = outerR[7] = 3;
		
						RoundRectShape outerRoundRectShape = new RoundRectShape(outerR,null,null);	
						ShapeDrawable circleDrawable = new ShapeDrawable(outerRoundRectShape);
							
						circleDrawable.getPaint().setColor(colorres[whichColorIndex]);
						circleDrawable.getPaint().setAlpha(alpha);
						allButtons[j][i].setBackgroundDrawable(circleDrawable);
					} else {
						allButtons[j][i].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color_picker_clear));
					}
				}
			}
		}
	}

	/** Whether the popup closes as soon as a colour is picked (a drawing's colour well). */
	public void setDismissOnPick(boolean dismissOnPick) {
		this.dismissOnPick = dismissOnPick;
	}

	public void setSelectedButton(View button) {
		this.selectedButton = button;
	}

	/**
	 * Always shows the arrow.
	 */
	public void showAt(View anchor, int gravity, int x, int y, int colorIndex) {
		showAtLocationWithColorIndex(anchor, gravity, x, y, colorIndex, false);
	}

	/**
	 * Set this before showing so touch picks also reach onColorSelected. Null turns that report
	 * off.
	 */
	public void setListener(ColorSelectedListener listener) {
		this.selectedListener = listener;
	}

	/** The style entry (colour well) the next picked colour is for. */
	public void setPickedIndex(int index) {
		this.pickedIndex = index;
	}
}
