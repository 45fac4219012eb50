package com.solnofen.fxtrade.lib.graphs;

import android.content.Context;

import com.solnofen.fxtrade.lib.R;

import java.io.Serializable;

/**
 * This class is a container for various values involved in the NumberPicker. 
 * The values are kept as ints; for a double setting the int value is 
 * 100x the double value. Additionally, this class can handle dependencies 
 * of its minimum or maximum on other settings.
 */
public class IndicatorSetting implements Serializable {

	private static final long serialVersionUID = 6522344215112956401L;

	// This is the object's value used by the NumberPicker dialog.
	// For a double setting it is the double value * 100, so a double
	// of 3.4 is stored as 340.
	private int value;

	// This is the value of the instance that is to be used only when 
	// the setting is a double.
	private double doubleValue;

	// This is the default value of the object. This is useful when the 
	// NumberPicker has to be reset to some default value.
	private int defaultValue;

	//Similar to the defaultValue, but applies only to doubles.
	private double defaultDecimalValue;

	// This field is used to delineate between a type that requires the use
	// of the doubleValue, or not.
	private final boolean isDouble;

	// This field determines whether there is a minimum dependency on another value.
	private boolean hasMinDependency;
	// This field determines whether there is a max dependency on another value.
	private boolean hasMaxDependency;

	// This field indicates the lowest value that can be present in the NumberPicker.
	private int minValue;
	// This field indicates the highest value that can be present in the NumberPicker.
	private int maxValue;

	// The actual values associated with the seekbar points.
	private int[] seekValues;

	// The highest seekbar position.
	private int seekPoints;

	// Scale between a double setting's value and its int value.
	private static final int granularity = 100;

	private static final double DEFAULT_DOUBLE_MIN_VALUE = 0.01;
	private static final int DEFAULT_INT_MIN_VALUE = 1;

	private String maxDependency;
	private String minDependency;

	/**
	 * A constructor for an Integer IndicatorSetting with a minimum of 1 and
	 * a maximum of twice its default value.
	 * @param defaultValue The default value of the IndicatorSetting
	 */
	public IndicatorSetting(int defaultValue) {
		// Example: a default of 14 gives the range 1 to 28.
		this(defaultValue, DEFAULT_INT_MIN_VALUE, 2 * defaultValue);
	}

	/**
	 * A constructor for a Double IndicatorSetting with a minimum of 0.01 and
	 * a maximum of 10x its default value.
	 * @param defaultDoubleValue As the name applies
	 */
	public IndicatorSetting (double defaultDoubleValue) {
		// Example: a default of 1.5 is stored as 150, with min 1 and max 1500.
		this(defaultDoubleValue, DEFAULT_DOUBLE_MIN_VALUE, 10 * defaultDoubleValue);
	}

	/**
	 * This constructor provides a means of providing the calling party a method
	 * of defining all possible values, without invoking setSeekValues() later. 
	 * @param setting Some setting
	 * @param minValue Its min value
	 * @param minDepedency The string identifying the minimum dependency
	 * @param maxValue Its max Value
	 */
	public IndicatorSetting (int setting, int minValue, String minDepedency, int maxValue) {
		this(setting, minValue, maxValue);
		hasMinDependency = true;
		this.minDependency = minDepedency;
	}

	/**
	 * This constructor provides a means of providing the calling party a method
	 * of defining all possible values, without invoking setSeekValues() later. 
	 * @param setting Some setting
	 * @param minValue Its min value
	 * @param maxValue Its max Value
	 * @param maxDependency The string identifying the maximum dependency
	 */
	public IndicatorSetting (int setting, int minValue, int maxValue, String maxDependency) {
		this(setting, minValue, maxValue);
		hasMaxDependency = true;
		this.maxDependency = maxDependency;
	}

	/**
	 * This constructor provides a means of providing the calling party a method
	 * of defining all possible values, without invoking setSeekValues() later. 
	 * @param setting Some setting
	 * @param minValue Its min value
	 * @param minDepedency The string identifying the minimum dependency
	 * @param maxValue Its max Value
	 * @param maxDependency The string identifying the maximum dependency
	 */
	public IndicatorSetting (int setting, int minValue, String minDepedency, int maxValue, String maxDependency) {
		this(setting, minValue, maxValue);
		hasMinDependency = true;
		hasMaxDependency = true;
		this.minDependency = minDepedency;
		this.maxDependency = maxDependency;
	}

	/**
	 * Creates an int setting with the given default, minimum and maximum
	 * values and initializes its seek values.
	 */
	public IndicatorSetting(int value, int minValue, int maxValue) {
		this.value = value;
		this.defaultValue = value;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.isDouble = false;
		this.hasMinDependency = false;
		this.hasMaxDependency = false;
		// The length must stay 55, because initializeSeekValues fills exactly that many positions.
		seekValues = new int[55];
		initializeSeekValues();
	}

	/*
	 * Creates a double setting; the int values are the double values * 100.
	 */
	public IndicatorSetting(double value, double minValue, double maxValue) {
		// The scaled value is rounded to the nearest int, so 1.234 is stored as 123.
		this.value = (int) Math.round(value * granularity);
		this.defaultValue = this.value;
		this.minValue = (int) Math.round(minValue * granularity);
		this.maxValue = (int) Math.round(maxValue * granularity);
		this.isDouble = true;
		this.doubleValue = value;
		this.defaultDecimalValue = value;
		this.hasMinDependency = false;
		// seekValues stays null and seekPoints stays 0 here. getSeekProgress builds the seek
		// values on first use from the scaled int range.
		this.hasMaxDependency = false;
	}

	/*
	 * Fills seekValues with the setting values that the SeekBar positions 
	 * map to, so that a bar with few positions covers a larger range.
	 */
	private void initializeSeekValues () {
		// Worked example with minValue 2. Positions 0 to 24 give 2 to 26, 25 to 29 give 28 to 36,
		// and 30 to 34 give 39 to 51. Positions 35 to 44 give 55 to 100, and 45 to 54 give 110 to
		// 200.
		int position = 0;
		seekPoints = position;
		seekValues[0] = minValue;
		// The step between positions grows: 1, then 2, 3, multiples of 5, then 10.
		position = 1;
		while ( position < 25) { 
			seekValues[position] = seekValues[position - 1] + 1;
			position++;
		}
		while (position < 30) {
			seekValues[position] = seekValues[position - 1] + 2;
			position++;
		}
		while (position < 35) {
			seekValues[position] = seekValues[position - 1] + 3;
			position++;
		}
		while (position < 45) {
			int previousSeekValue = seekValues[position - 1];
			// Rounds up to the next multiple of 5. A value already on a multiple of 5 gains a full
			// 5, so 51 becomes 55 and 55 becomes 60.
			seekValues[position] = previousSeekValue + 5 - previousSeekValue % 5;
			position++;
		}
		while (position < 55) {
			seekValues[position] = seekValues[position - 1] + 10;
			position++;
		}
		// seekPoints becomes the last position whose value does not exceed maxValue
		position = 0;
		// If maxValue is below minValue, seekPoints stays 0. Values above the last seek value
		// cannot be reached through the bar.
		while ( ( position < 55) && ( maxValue >= seekValues[position])) {
			seekPoints = position;
			position++;
		}
	}

	/**
	 * Return the double value of the object.
	 * @return As per the method name
	 */
	public double getDouble() {
		return doubleValue;
	}

	/** 
	 * Return the int value of the object.
	 * @return As per the method name
	 */
	public int getInt() {
		return value;
	}

	/**
	 * Gets the maximum dependency of the current
	 * IndicatorSetting. If there is no max
	 * dependency, this method returns null.
	 * @return the maxDependency
	 */
	public String getMaxDependency() {
		return maxDependency;
	}

	/**
	 * An accessor of the maxValue property of the object.
	 * @return As per the method name
	 */
	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * Gets the minimum dependency of the current
	 * IndicatorSetting. If there is no minimum
	 * dependency, this method returns null.
	 * @return the minDependency
	 */
	public String getMinDependency() {
		return minDependency;
	}

	/**
	 * An accessor of the minValue property of the object.
	 * @return As per the method name
	 */
	public int getMinValue() {
		return minValue;
	}

	/**
	 * Returns the seekBarIntRange (the max value that can be
	 * directly set in a SeekBar)
	 * @return seekPoints
	 * @see {@link #seekPoints}
	 */
	public int getSeekBarIntRange() {
		return seekPoints;
	}

	/**
	 * Returns the first seek index whose value is at least the object's value,
	 * or 0 if there is none.
	 * @return The seek index
	 */
	public int getSeekProgress() {
		if (seekValues == null) {
			// the seek values are created on first use
			seekValues = new int[55]; 
			initializeSeekValues();
		}
		for (int i = 0; i < seekValues.length; i++) {
			if (seekValues[i] >= value) {
				return i;
			}
		}
		// A value above every seek value maps to position 0, the same as the minimum.
		return 0;
	}

	/**
	 * Gets the values that the SeekBar positions map to. 
	 * @return the seekValues
	 * @see {@link #seekValues}.
	 */
	public int[] getSeekValues() {
		return seekValues;
	}

	/**
	 * Gets the string that should be presented when a user views 
	 * a setting from a number picker
	 * @return The toast string, complete with the current range of possible
	 * values that could be assigned to the object
	 */
	public String getToastString(IndicatorSetting maxDependency,
			IndicatorSetting minDependency, Context context) {
		int min = getMinValue();
		int max = getMaxValue();
		if (hasMinDependency) {
			// The bound is strict: a dependency at 12 makes the shown minimum 13. For a double
			// setting, the step of 1 is 0.01.
			min = Math.max(minDependency.getInt() + 1, min);
		}
		if (hasMaxDependency) {
			max = Math.min(maxDependency.getInt() - 1, max);
		}
		if (isDouble) {
			return context.getResources().getString(
					R.string.number_picker_toast_double,
					min / 100.0, // the int value is the double value * 100
					max / 100.0);
		} else {
			return context.getResources().getString(
					R.string.number_picker_toast_int, min, max);
		}
	}

	/**
	 * Returns a boolean that is true if there is an on-going dependency related to
	 * the max value. This is when another value is used to determine max. 
	 * @return As per the name
	 */
	public boolean hasMaxDependency() {
		return hasMaxDependency;
	}

	/**
	 * Returns a boolean that is true if there is an on-going dependency related to
	 * the min value. This is when another value is used to determine min. 
	 * @return As per the name
	 */
	public boolean hasMinDependency() {
		return hasMinDependency;
	}

	/**
	 * Returns a boolean that signals whether the value is a double, 
	 * @return As per the name
	 */
	public boolean isDouble() {
		return isDouble;
	}

	/**
	 * This method will reset the value of the IndicatorSetting to either its 
	 * defaultValue or the defaultDecimalValue.
	 */
	public void reset () {
		if (isDouble) {
			// Goes through setValue(double) so that both the int and the double value are reset
			// together.
			setValue(defaultDecimalValue);
		} else {
			setValue(defaultValue);
		}
		
	}

	/**
	 * Sets the maximum dependency of the current
	 * IndicatorSetting.
	 * @param maxDependency the maxDependency to set
	 */
	public void setMaxDependency(String maxDependency) {
		this.hasMaxDependency = true;
		this.maxDependency = maxDependency;
	}

	/**
	 * Sets the minimum dependency of the current
	 * IndicatorSetting.
	 * @param minDependency the minDependency to set
	 */
	public void setMinDependency(String minDependency) {
		this.hasMinDependency = true;
		this.minDependency = minDependency;
	}

	/**
	 * Sets the values that are in the SeekBar. This possible set of 
	 * values on the SeekBar must be present in order for this object
	 * to be set to those values (either by the user or by programmatically
	 * setting the values.
	 * @param values The double values for which the user will see as "progress"
	 * values in the SeekBar.)
	 */
	public void setSeekValues(double[] values) {
		int[] convertedValues = new int[values.length];
		for (int j = 0; j < values.length; j++) {
			// Uses the same rounded scale as granularity. An empty array makes seekPoints -1.
			convertedValues[j] = (int) Math.round(values[j] * 100);
		}
		this.seekValues = convertedValues;
		this.seekPoints = values.length - 1;
	}

	/**
	 * Sets the values that are in the SeekBar. This possible set of 
	 * values on the SeekBar must be present in order for this object
	 * to be set to those values (either by the user or by programmatically
	 * setting the values.
	 * @param values The int values for which the user will see as "progress"
	 * values in the SeekBar.)
	 */
	public void setSeekValues(int[] values) {
		// The caller's array is kept, not copied, so later changes to it show here.
		this.seekValues = values;
		this.seekPoints = values.length - 1;
	}

	/**
	 * Sets the value of the IndicatorSetting from a double. The int value
	 * becomes the double value * 100.
	 * @param value Assigns value to value, and doubleValue
	 */
	public void setValue(double value) {
		this.value = (int) Math.round(value * granularity);
		this.doubleValue = value;
	}

	/**
	 * Sets the value of the IndicatorSetting. If the object is not an 
	 * IndicatorSetting of ints, then this method will automatically set the 
	 * doubleValue. 
	 * @param value As in setValue
	 * @see #setValue(double)
	 */
	public void setValue(int value) {
		this.value = value;
		if (isDouble()) {
			// Example: 340 gives 3.4.
			this.doubleValue = (1.0 * this.value) / granularity;
		}
	}

	/**
	 * This method tests if the passed in value can be applied
	 * to this object. 
	 * @param value As in setValue
	 * @param maxDependency The setting this value must stay below
	 * @param minDependency The setting this value must stay above
	 * @return True if the value is within range and respects the dependencies
	 */
	public boolean valid(double value, IndicatorSetting maxDependency,
			IndicatorSetting minDependency) {
		return generalValidation((int) (value * 100), maxDependency, minDependency);
	}

	/**
	 * This method tests if the passed in value can be applied
	 * to this object. 
	 * @param value As in setValue
	 * @param maxDependency The setting this value must stay below
	 * @param minDependency The setting this value must stay above
	 * @return True if the value is within range and respects the dependencies
	 */
	public boolean valid(int value, IndicatorSetting maxDependency,
			IndicatorSetting minDependency) {
		return generalValidation(value, maxDependency, minDependency);
	}

	/**
	 * Shared check of both valid methods, on the int value.
	 * 
	 * @param value As in valid
	 * @return As in valid
	 */
	private boolean generalValidation(int value, IndicatorSetting maxDependency, 
			IndicatorSetting minDependency) {
		boolean ret = true;
		boolean minIsOutOfRange = false;
		boolean maxIsOutOfRange = false;
		if (hasMaxDependency()) {
			// The value must be strictly below the dependency. A dependency of 26 allows at most
			// 25. The dependency argument must be non-null whenever the flag is set.
			if (value > maxDependency.getInt() - 1) {
				maxIsOutOfRange = true;
			}
		}
		if (hasMinDependency()) {
			if (value < minDependency.getInt() + 1) {
				minIsOutOfRange = true;
			}
		}
		if (maxIsOutOfRange || minIsOutOfRange) {
			ret = false;
		}
		// The fixed bounds apply even when the dependencies are satisfied.
		if ((value > maxValue) || (value < minValue)) {
			ret = false;
		}
		return ret;

	}
}
