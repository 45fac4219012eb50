/*
 * Maps the numeric impact levels 1 to 3 to their calendar circle drawables. Any other level
 * returns the default the caller passes in.
 */
package com.solnofen.fxtrade;

import android.util.SparseIntArray;

public class ImpactLevels {
	private static final SparseIntArray sImpactLevelToDrawableMap;
	
	// TODO: Create appropriate, but flexible enumerations...
	private static final int LOW_IMPACT = 1;
    private static final int MED_IMPACT = 2;
    private static final int HIGH_IMPACT = 3;
    
    static {
	    // The map is filled once, when the class loads, and is only read after that.
	    sImpactLevelToDrawableMap = new SparseIntArray();
	    sImpactLevelToDrawableMap.put(LOW_IMPACT, R.drawable.ecalendar_low_impact_circle);
	    sImpactLevelToDrawableMap.put(MED_IMPACT, R.drawable.ecalendar_med_impact_circle);
	    sImpactLevelToDrawableMap.put(HIGH_IMPACT, R.drawable.ecalendar_high_impact_circle);
    }
    
    public static int getDrawableResId(int impact, final int valueIfKeyNotFound) {
    	return sImpactLevelToDrawableMap.get(impact, valueIfKeyNotFound);
    }
}
