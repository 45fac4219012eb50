/*
 * Holds a line's drawing style: title, colour, line style and width, defaulting to solid black at
 * width 2.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.graphics.Color;

public class StyleConfig {

	public String title;
	public static final int DEFAULT_COLOR = Color.BLACK;
	public enum LineStyle {
		SOLID, 
		DASH, 
		DOT, 
		DASHDOT, 
		DASHDOTDOT 
	};
	public int colour;
	public LineStyle lineStyle;
	public int lineWidth;

	public StyleConfig() {
		this.lineStyle = LineStyle.SOLID;
		this.colour = DEFAULT_COLOR;
		this.lineWidth = 2;
	}

}
