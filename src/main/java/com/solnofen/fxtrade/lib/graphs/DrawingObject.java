/*
 * Abstract base for chart drawings made of chart points with optional style settings. Its Jackson
 * annotations list the concrete subclasses, so a drawing serializes as a JSON object wrapped in a
 * single key naming its subclass and is read back as that subclass. getDrawingName resolves a
 * display name by reading the static drawingName field through reflection. Subclasses can override
 * the empty hooks for price signals, context setup and point changes.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.solnofen.fxtrade.lib.graphs.objects.AndrewsPitchfork;
import com.solnofen.fxtrade.lib.graphs.objects.FibonacciArc;
import com.solnofen.fxtrade.lib.graphs.objects.FibonacciFan;
import com.solnofen.fxtrade.lib.graphs.objects.FibonacciRetracement;
import com.solnofen.fxtrade.lib.graphs.objects.FibonacciTimeZone;
import com.solnofen.fxtrade.lib.graphs.objects.HorizontalRay;
import com.solnofen.fxtrade.lib.graphs.objects.HorizontalTrendline;
import com.solnofen.fxtrade.lib.graphs.objects.PivotPointLines;
import com.solnofen.fxtrade.lib.graphs.objects.QuadrantLines;
import com.solnofen.fxtrade.lib.graphs.objects.SpeedLines;
import com.solnofen.fxtrade.lib.graphs.objects.Trendline;
import com.solnofen.fxtrade.lib.graphs.objects.Vector;
import com.solnofen.fxtrade.lib.graphs.objects.VerticalTrendline;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.NumberFormatter;

@JsonSubTypes
({
	@JsonSubTypes.Type(AndrewsPitchfork.class),
	@JsonSubTypes.Type(FibonacciArc.class),
	@JsonSubTypes.Type(FibonacciFan.class),
	@JsonSubTypes.Type(FibonacciRetracement.class),
	@JsonSubTypes.Type(FibonacciTimeZone.class),
	@JsonSubTypes.Type(HorizontalTrendline.class),
	@JsonSubTypes.Type(PivotPointLines.class),
	@JsonSubTypes.Type(SpeedLines.class),
	@JsonSubTypes.Type(Trendline.class),
	@JsonSubTypes.Type(VerticalTrendline.class),
	@JsonSubTypes.Type(Vector.class),
	@JsonSubTypes.Type(HorizontalRay.class),
	@JsonSubTypes.Type(QuadrantLines.class)
})
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.WRAPPER_OBJECT)
public abstract class DrawingObject
{
	/**
	 * Short name for a created drawing object
	 */
	public static final String shortName = "Drwng";
	
	/**
	 * Used by the UI to give this drawing a human readable name.
	 */
	public static final String drawingName = "Unknown Drawing";

	public String name;
	// Fixed at construction from pointCount; it is not tied to the size of chartPoints, which
	// starts empty.
	public final int numPoints;
	
	// A null object throws from getClass, since that call sits outside the try.
	public static String getDrawingName(DrawingObject object)
	{
		Class<?> objectClass = object.getClass();
		String nameTag = "";
		try 
		{
			// getField finds public fields declared on superclasses too, so a subclass without its
			// own drawingName still resolves to the base value.
			Field f = objectClass.getField("drawingName");
			// Passing null works because the field is static.
			nameTag = (String)f.get(null);
			// The base default counts as no name, so the class's simple name is formatted instead;
			// a null field value throws here and is caught below with the same fallback.
			if(nameTag.equals("Unknown Drawing"))
				nameTag = NumberFormatter.formatName(objectClass.getSimpleName());
		} 
		catch (Exception exc) 
		{
			nameTag = NumberFormatter.formatName(objectClass.getSimpleName());
		}
		
		return nameTag;
	}
	
	// False unless a subclass overrides it.
	public boolean supportsPriceSignal()
	{
		return false;
	}
	
	public void passInContext (Context context)
    {
    }
	
	public void notifyChartPointChanged (ChartPoint point, int pointIndex)
    {
    }
	
	//Restrict serialization, deserialization of the following objects
	@JsonIgnore public long priceSignalID = 0;
	// These fields start at 0 and false on every new drawing, since JSON leaves them out and never
	// restores them.
	@JsonIgnore public boolean priceSignalCanceling = false;

	public StyleConfig[] styleConfig = null;
	public String description;

	public ArrayList<ChartPoint> chartPoints = new ArrayList<ChartPoint>();

	// A styleBuffers of 0 leaves styleConfig null, so callers must check for null; a negative
	// count throws NegativeArraySizeException.
	public DrawingObject(int styleBuffers, int pointCount)
	{
		numPoints = pointCount;
		if (styleBuffers != 0)
		{
			styleConfig = new StyleConfig[styleBuffers];
			// Each slot gets its own StyleConfig, so changing one style never affects another.
			for (int i = 0; i < styleConfig.length; i++)
			{
				styleConfig[i]= new StyleConfig();
			}
		}
	}
}
