package com.solnofen.fxtrade.lib.graphs;

import android.content.Context;
import android.content.res.Resources;

import com.solnofen.fxtrade.lib.R;
import com.solnofen.fxtrade.sdk.Candle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import unnamed.Logger;
import unnamed.NumberFormatter;

/**
 * The serialized form is written by hand in writeObject and read back in the same order by
 * readObject. Buffer contents are never saved.
 */
public abstract class Indicator implements Serializable {

	private static final long serialVersionUID = -7218438490716651514L;

	public static final String shortName = "Ind";

	public static final String name = "Indicator";

	public int numBuffers;

	public double[][] buffer;

	public BufferConfig[] bufferConfig;

	public enum AppliedPrice {
		PRICE_OPEN, 
		PRICE_HIGH, 
		PRICE_LOW, 
		PRICE_CLOSE, 
		PRICE_MEDIAN, 
		PRICE_TYPICAL, 
		PRICE_WEIGHTED
	}

	/**
	 * The window in which the indicator is drawn.
	 */
	public enum IndicatorWindow {
		MAIN, 
		SEPARATE
	}

	public IndicatorSettingMap settings;

	public IndicatorWindow window;

	public Indicator() {
		this(0);
	}

	public Indicator(int numBuffers) {
		this.settings = new IndicatorSettingMap();
		this.window = IndicatorWindow.MAIN;
		this.numBuffers = numBuffers;
		// The buffer rows are left null here. Calculate writes buffer[k][i] directly, so each row
		// must be allocated with room for every index first.
		this.buffer = new double[this.numBuffers][];
		this.bufferConfig = new BufferConfig[this.numBuffers];

		for (int i = 0; i < this.numBuffers; i++) {
			this.bufferConfig[i] = new BufferConfig();
			this.bufferConfig[i].digits = 5;
		}
	}

	//This is use to get all references for buffer value.
	public abstract int Calculate(int endIndex, int beginIndex, List<Candle> dataBars);

	public void configure() {}

	private String formatParameters(String label) {
		if (!settings.isEmpty()) {
			label += " (";
			Iterator<Entry<String, IndicatorSetting>> it = this.settings
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, IndicatorSetting> pairs = it.next();
				IndicatorSetting setting = pairs.getValue();

				if (setting != null) {
					if (setting.isDouble())
						label += setting.getDouble() + ", ";
					else
						label += setting.getInt() + ", ";
				}
			}
			// Drops the trailing ", " left after the last setting.
			label = label.substring(0, label.length() - 2);
			label += ")";
		}
		return label;
	}

	private double getMaxMin(int selectionLow, int selectionHigh, boolean maxMin) {
		// candles and bars span four buffers, fillings two, lines, arrows and histograms one
		double ret = 0;
		// Starting at 0 means getMax never returns below 0 and getMin never returns above 0.
		int bufferLength = 1;
		// Each step skips every buffer the draw type spans. For example, a BARS entry at 0 reads
		// buffers 0 to 3, and the next entry is at 4.
		for (int buffer = 0; buffer < numBuffers; buffer+= bufferLength) {
			bufferLength = 1; 
			switch (bufferConfig[buffer].drawType) {
			case CANDLES:
			case BARS:
				bufferLength = 4;
				break;
			case FILLING:
				bufferLength = 2;
				break;
			case LINE:
			case ARROW:
			case HISTOGRAM:
				bufferLength = 1;
				break;
			default:
				bufferLength = 0;
				break;
			}
			for (int i = 0; i < bufferLength; i++) {
				if (maxMin) {
					ret = Math.max(ret, Indicators.highest(
							this.buffer[buffer + i], selectionLow, selectionHigh));
				} else {
					ret = Math.min(ret, Indicators.lowest(
							this.buffer[buffer + i], selectionLow, selectionHigh));
				}
			}
			// An unknown draw type reads nothing but must still advance one buffer, or the loop
			// would never end.
			if (bufferLength == 0) {
				bufferLength = 1;
			}
		}
		return ret;
	}

	/**
	 * This method tries to extract the indicator name by doing reflection 
	 * on the indicator class. If there is no name, or the name is the default 
	 * "Indicator", the class's formatted simple name is used instead.
	 * @param indicator The indicator of interest
	 */
	public static String indicatorName (Indicator indicator) {
		String name;
		Class<? extends Indicator> indicatorClass = indicator.getClass();
		try {
			// getField also finds inherited public fields. A subclass that does not declare its
			// own name therefore reads "Indicator" and falls back to the class name.
			Field field = indicatorClass.getField("name");
			name = (String) field.get(null);
			if (name.equals("Indicator")) {
				name = NumberFormatter.formatName(indicatorClass.getSimpleName());
			}
		} catch (Exception e) {
			// try using the simpleName instead
			name = NumberFormatter.formatName(indicatorClass.getSimpleName());
		}
		return name;
	}

	public double getBufferValue(double bufferValue) {
		// NaN marks an empty slot and is reported as 0.
		if (Double.isNaN(bufferValue)) {
			return 0;
		} else {
			return bufferValue;
		}
	}

	public int getColour(int data) {
		return bufferConfig[0].colour;
	}

	public int getColourHelper(int index, int defaultColor) {
		// Compares buffer 0 with buffer 3. Below picks colour 0, above picks colour 1, and equal
		// keeps the default. A negative index is read as 0. A missing fourth buffer or a null row
		// is logged and gives the default.
		if(buffer.length > 0 && buffer[0] != null && index < buffer[0].length) {
			int i = index;
			int color = defaultColor;
			try {
				if (i < 0){
					i = 0;
				}
				if (buffer[0][i] < buffer[3][i]) {
					color = bufferConfig[0].colour;
				} else if (buffer[0][i] > buffer[3][i]) {
					color = bufferConfig[1].colour;
				}
			} catch (Exception e) {
				Logger.logException(e);
				return defaultColor;
			}
			return color;			
		} else {
			return defaultColor;
		}
	}

	public double getMax(int selectionLow, int selectionHigh) {
		return getMaxMin(selectionLow, selectionHigh, true);
	}

	public double getMin(int selectionLow, int selectionHigh) {
		return getMaxMin(selectionLow, selectionHigh, false);
	}

	public boolean isDimmable() {
		return true;
	}

	// Not every indicator uses this method to set its passed in context
	public void passInContext(Context context) {}

	/**
	 * Unlike saveNewSettings, this does not call configure.
	 */
	public void save(Map<String, IndicatorSetting> settings) {
		this.settings.putAll(settings);
	}

	public void saveNewSettings(IndicatorSettingMap settings) {
		this.settings.putAll(settings);
		configure();
	}

	/**
	 * Reads must match the order in writeObject exactly. Buffers come back as null rows and must
	 * be refilled.
	 */
	private void readObject(ObjectInputStream stream)	throws IOException, ClassNotFoundException {
		window = (IndicatorWindow) stream.readObject();
		numBuffers = stream.readInt();
		buffer = new double[numBuffers][];
		bufferConfig = (BufferConfig[]) stream.readObject();
		settings = (IndicatorSettingMap) stream.readObject();
	}

	public String toString(Resources resources) {
		return formatParameters(
				NumberFormatter.formatLocalized(resources, indicatorName(this)));
	}

	@Override
	public String toString() {
		return formatParameters(Indicator.indicatorName(this));
	}

	public static String testDoubleRange(Context context,
			Map<String, Object> parameters, String indicatorSetting, double min,
			double max) {
		String ret = "";

		// Unboxing throws if the key is missing or the value is not a Double.
		double tested = (Double) parameters.get(indicatorSetting);
		// Written as a negation so that NaN also fails the range check.
		if (!(tested >= min && tested <= max)) {
			// alert the user about the error
			Resources res = context.getResources();
			ret += res.getString(R.string.indicator_range_message,
					indicatorSetting, Double.toString(min), Double.toString(max))
					+ "\n";
		}
		return ret;
	}

	public static String testIntRange(Context context,
			Map<String, Object> parameters, String indicatorSetting, int min,
			int max) {
		String testString = "";

		int tested = (Integer) parameters.get(indicatorSetting);
		// Unboxing throws if the key is missing or the value is not an Integer.
		if (tested < min || tested > max) {
			// alert the user about the error
			Resources res = context.getResources();
			testString += res.getString(
					R.string.indicator_range_message, indicatorSetting,
					Integer.toString(min), Integer.toString(max))
					+ "\n";
		}
		return testString;
	}

	/**
	 * Tests the assigned parameters for the Indicators.
	 * The default implementation tests nothing and returns an empty string.
	 * Indicators whose parameters must meet requirements override this
	 * method and return meaningful error messages.
	 * 
	 * @return either an empty string or error messages
	 */
	public String validate(Context context,	Map<String, Object> parameters) {
		return "";
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.writeObject(window);
		stream.writeInt(numBuffers);
		stream.writeObject(bufferConfig);
		stream.writeObject(settings);
	}
}
