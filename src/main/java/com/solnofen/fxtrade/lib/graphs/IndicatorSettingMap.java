/*
 * Keeps indicator settings by name in insertion order, so Indicator's label lists parameter values
 * in the order they were added. Each add method builds a new IndicatorSetting and replaces any
 * setting already under that key. The getters and setSeekValues call a method on the looked-up
 * setting, so an absent key throws NullPointerException.
 */
package com.solnofen.fxtrade.lib.graphs;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Ordered map of indicator settings by name.
 */
public class IndicatorSettingMap extends LinkedHashMap<String, IndicatorSetting> implements Serializable{

	private static final long serialVersionUID = -3352152252609386423L;

	private static final int DEFAULT_PERIOD = 14;
	public static final int DEFAULT_PERIOD_MIN = 2;
	public static final int DEFAULT_PERIOD_MAX = 200;

	public void addDefaultPeriodSetting(String key) {
		super.put(key, new IndicatorSetting(DEFAULT_PERIOD, DEFAULT_PERIOD_MIN, DEFAULT_PERIOD_MAX));
	}

	public void addDouble(String key, double value) {
		super.put(key, new IndicatorSetting(value));
	}

	public void addDouble(String key, double value, double min, double max) {
		super.put(key, new IndicatorSetting(value, min, max));
	}

	public void addInt(String key, int value) {
		super.put(key, new IndicatorSetting(value));
	}

	public void addInt(String key, int value, int min, int max) {
		super.put(key, new IndicatorSetting(value, min, max));
	}

	/**
	 * Both keys must already be present. Afterwards the first setting rejects values at or above
	 * the second's int value, and the second rejects values at or below the first's; with a slow
	 * value of 26, the fast one may reach at most 25.
	 */
	public void forceLessThan(String key1, String key2) {
		IndicatorSetting fast = super.get(key1);
		IndicatorSetting slow = super.get(key2);
		fast.setMaxDependency(key2);
		slow.setMinDependency(key1);
	}

	public double getDouble(String key) {
		return super.get(key).getDouble();
	}

	/**
	 * Returns the int value of the named IndicatorSetting
	 */
	public int getInt(String key) {
		return super.get(key).getInt();
	}

	public void setSeekValues(String key, double[] values) {
		super.get(key).setSeekValues(values);
	}

	public void setSeekValues(String key, int[] values) {
		super.get(key).setSeekValues(values);
	}

	/**
	 * The range is fixed at 2 to 200, and the given value is not checked against it.
	 */
	public void addDefaultPeriodSetting(String key, int value) {
		super.put(key, new IndicatorSetting(value, DEFAULT_PERIOD_MIN, DEFAULT_PERIOD_MAX));
	}
}
