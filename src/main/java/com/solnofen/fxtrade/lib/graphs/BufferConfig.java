package com.solnofen.fxtrade.lib.graphs;

import java.io.Serializable;

/**
 * Drawing settings for one indicator buffer. Fields keep Java defaults (null or 0) until an
 * indicator sets them.
 */
public class BufferConfig implements Serializable
{
	private static final long serialVersionUID = -2301819510844177597L;

	public enum BufferType 
	{ 
        DATA,
        COLOUR_INDEX,
        CALCULATION
    }
	
	public enum DrawType
	{
		NONE,
		LINE,
		SECTION,
		HISTOGRAM,
		ARROW,
		FILLING,
		BARS,
		CANDLES
	}
	
	public enum LineStyle
	{
		SOLID,
		DASH,
		DOT,
		DASHDOT,
		DASHDOTDOT,
		ARROWUP,
		ARROWDOWN
	}
	
	/** Whether this is a draw or calculation buffer **/
	public BufferType bufferType;
	
	/** Arbitrary string value for UI purposes **/
	public String title;
	
	/** How to draw the buffer **/
	public DrawType drawType;
	
	/** The line style to use (if applicable) **/
	public LineStyle lineStyle;
	
	/** The line width to use (if applicable) **/
	public int lineWidth;
	
	/** Shift of buffer along time scale **/
	public int shift;
	
	/** Number of decimal places to print in UI **/
	public int digits;
	
	/** The color the draw buffer should be **/
	public int colour;
}
