/*
 * Keeps one instrument's candle series for a chart, along with the state derived from it:
 * indicator buffers, per-candle time labels, the price format, running high/low extremes and
 * instrument-filtered trades and orders. New data arrives through appendCandles, which merges each
 * candle into the tail and then calls recalculate from the first changed index. recalculate grows
 * every indicator buffer, runs the main and extra indicators, and refreshes the time labels.
 * Changing the instrument, granularity, alignment, pause state or alignFirst calls reset, which
 * drops the candles and everything derived from them so the next fetch refills the chart.
 * isConnected, getChartData and getOverview cast host to MainApplication to reach its notification
 * manager.
 */
package unnamed;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.lib.graphs.AverageCandleStick;
import com.solnofen.fxtrade.lib.graphs.DrawingObject;
import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.Trade;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CandleChartModel implements ChartModel {

	/**
	 * Stays in strictly increasing timestamp order because addCandle trims every tail candle that
	 * is newer than or equal to the incoming one before appending it.
	 */
	public final List<Candle>				       candles		  =	new ArrayList<Candle>();
	public Instrument instrument = null;
	public String title = null;
	public Granularity				  granularity = Granularity.M15;
	public DailyAlignment				  alignment;
	public final DecimalFormat				  priceFormat	  = new DecimalFormat();
	public SimpleDateFormat				  timeFormat	  = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Once appendCandles leaves at least this many candles, full is set; only reset clears it
	 * again.
	 */
	public int								  candleLimit	  = 500;
	/**
	 * Holds one label per candle index, and may hold extra labels past the last candle that
	 * fillTimeLabels adds for extraBars.
	 */
	public ArrayList<String>				  timeLabels	  = new ArrayList<String>();
	/**
	 * Index of the first candle changed by the latest appendCandles call; it is passed to
	 * recalculate as the start.
	 */
	public int							      pendingCount	  =	0;
	public Indicator						  mainIndicator	  = new AverageCandleStick();
	public ArrayList<Indicator>		      indicators	  =	new ArrayList<Indicator>();
	/**
	 * Parallel to indicators and holds the last Calculate return of each; setIndicators rebuilds
	 * it with zeros so recalculate can read index i for every indicator.
	 */
	public ArrayList<Integer>				  indicatorResults = new ArrayList<Integer>();
	public ArrayList<DrawingObject>		      drawings		  = new ArrayList<DrawingObject>();
	public List<Object>					  extras		  = new ArrayList<Object>();
	public boolean							  paused		  =	false;
	public boolean							  full			  =	false;
	/**
	 * Time of the last label generated by fillTimeLabels, so the next call continues from it;
	 * reset sets it back to null.
	 */
	public Date                          lastDate;
	/**
	 * The high tracker scans ask highs with max, and the low tracker scans bid lows with min.
	 */
	public ExtremeTracker				  highTracker	  =	new ExtremeTracker(true);
	public ExtremeTracker				  lowTracker	  =	new ExtremeTracker(false);
	public TradeList<Trade>				  trades		  =	new TradeList<Trade>();
	public TradeList<Order>				  orders		  = new TradeList<Order>();
	public TradeList<BigDecimal>			  amounts		  =	new TradeList<BigDecimal>();
	public AppContainer					  host			  =	null;

	public CandleChartModel ()
	{
		// Four fraction digits until setInstrument derives the count from the instrument's display
		// precision.
		priceFormat.setMaximumFractionDigits(4);
		priceFormat.setMinimumFractionDigits(4);
	}

	public static List<Candle> getCandles (CandleChartModel model)
	{
		return model.candles;
	}

	/**
	 * Tracks the highest or lowest price over a candle range
	 */
	public class ExtremeTracker {

		/**
		 * isHigh picks between ask highs with max and bid lows with min for every comparison this
		 * tracker makes.
		 */
		public ExtremeTracker (boolean isHigh)
		{
			m_IsHigh = isHigh;
		}

		/**
		 * The second argument is used as a count, so the window is
		 * startIndex..startIndex+endIndex-1. It caches the last window and its extreme and tries
		 * four paths in order: an identical window, a window enclosing the old one, a same-size
		 * shift, and otherwise a full scan.
		 */
		public double compute (int startIndex, int endIndex)
		{
			// Same window as the previous call. The cached value is reused, and the newest candle
			// is folded in when the window reaches it, since that candle may have changed.
			// Example: start 480, count 20 and 500 candles gives lastIndex 499; 500 > 499, so
			// candle 499's price is merged.
			if (startIndex == m_LastStart && endIndex == m_LastEnd)
			{
				int lastIndex = getCandles(CandleChartModel.this).size() - 1;
				if (startIndex + endIndex > lastIndex)
				{
					m_Value = pickExtreme(m_Value,
							getPrice(getCandles(CandleChartModel.this).get(lastIndex)));
				}
				return m_Value;
			}

			// A cached value of 0 means there is no result yet (a fresh tracker or one after
			// reset), so a full scan is forced.
			boolean compute = (m_Value == 0);

			if (!compute)
			{
				// check to see if the new range is completely outside the old range
				if ((startIndex < m_LastStart && startIndex + endIndex > (m_LastStart + m_LastEnd)))
				{
					// The new window encloses the old one on both sides, so only the two added
					// stretches are scanned. For example, old start 10 count 20 and new start 5
					// count 30 scans 30..34 and 5..10.
					double v1 = computeRange((m_LastStart + m_LastEnd), startIndex + endIndex - 1);
					double v2 = computeRange(startIndex, m_LastStart);
					m_Value = pickExtreme(pickExtreme(m_Value, v1), v2);
				}
				else
				{
					// If the range is the same size, try the shifting approach
					if (endIndex == m_LastEnd)
					{
						// updateRange splits the old and new windows into stretch A (dropped), a
						// pivot (overlap) and stretch B (added).
						updateRange(startIndex, endIndex);
						// An empty or single-candle pivot means the windows barely overlap or not
						// at all, so the incremental path is abandoned for a full scan.
						if (m_PivotStart < m_PivotEnd)
						{
							double tempValue = computeRange(m_StartA,
									m_EndA);
							double tempValue2 = computeRange(m_StartB,
									m_EndB);
							// If the dropped stretch reaches the cached extreme, that extreme may
							// have left the window, so the value is rebuilt from the overlap and
							// the added stretch. Otherwise the cached value still holds and only
							// the added stretch is merged in.
							if (couldBeExtreme(tempValue))
							{
								m_Value = pickExtreme(tempValue2,
										computeRange(m_PivotStart,
												m_PivotEnd));
							}
							else
							{
								m_Value = pickExtreme(m_Value, tempValue2);
							}
						}
						else compute = true;
					}
					else compute = true;
				}
			}
			// computeRange clamps both ends to the list, so windows that run past the last candle
			// still work.
			if (compute) m_Value = computeRange(startIndex, startIndex + endIndex - 1);

			// The window is remembered so the next call can compare against it.
			m_LastStart = startIndex;
			m_LastEnd = endIndex;
			return m_Value;
		}

		public final double getPrice (Candle candle)
		{
			return m_IsHigh ? candle.getAskHigh() : candle.getBidLow();
		}

		public final double pickExtreme (double first, double other)
		{
			return m_IsHigh ? Math.max(first, other) : Math.min(first, other);
		}

		/**
		 * True when the value ties or beats the cached extreme; a tie counts because the cached
		 * extreme might be the candle being dropped.
		 */
		public final boolean couldBeExtreme (double other)
		{
			return m_IsHigh ? other >= m_Value : other <= m_Value;
		}

		/**
		 * Clamps into 0..size-1 and returns -1 when there are no candles. With 10 candles, 15
		 * becomes 9 and -3 becomes 0.
		 */
		public final int fixIndex (int index)
		{
			if (getCandles(CandleChartModel.this).isEmpty()) return -1;
			if (index >= getCandles(CandleChartModel.this).size()) index = getCandles(CandleChartModel.this).size() - 1;

			return (index < 0) ? 0 : index;
		}

		public void reset ()
		{
			// Zeroing the value makes the next compute take the full-scan path.
			m_LastStart = 0;
			m_LastEnd = 0;
			m_Value = 0;
			clearRange();
		}

		/**
		 * Returns the lowest or highest price between the start and end candles
		 */
		public final double computeRange (int startIndex, int endIndex)
		{
			int index = fixIndex(startIndex);
			// With no candles the result is 0, which compute also reads as "nothing cached".
			if (index < 0) return 0;

			// If the clamped end falls below the start, the loop does not run and only the start
			// candle's price is returned.
			endIndex = Math.min(endIndex, getCandles(CandleChartModel.this).size() - 1);

			// Seed with the first candle's price
			double v = getPrice(getCandles(CandleChartModel.this).get(index));

			// Check all other candles
			while (++index <= endIndex)
			{
				v = pickExtreme(v, getPrice(getCandles(CandleChartModel.this).get(index)));
			}

			return v;
		}

		public final void updateRange (int newStart, int newEnd)
		{
			clearRange();
			// Shift right. Example: the old window is start 10 count 20 (10..29) and the new start
			// is 15; this gives A 10..15, pivot 15..29 and B 29..34.
			if (newStart > m_LastStart)
			{
				m_StartA = m_LastStart;
				m_EndA = newStart;
				m_PivotStart = newStart;
				m_PivotEnd = m_LastStart + m_LastEnd - 1;
				m_StartB = m_LastStart + m_LastEnd - 1;
				m_EndB = newStart + newEnd - 1;
			}
			else if (newStart < m_LastStart)
			{
				// Shift left. Example: the old window is start 10 count 20 and the new one is
				// start 5 count 20; this gives A 24..29, B 5..10 and pivot 10..24. An unchanged
				// start leaves everything at zero.
				m_StartA = newStart + newEnd - 1;
				m_EndA = m_LastStart + m_LastEnd - 1;
				m_StartB = newStart;
				m_EndB = m_LastStart;
				m_PivotStart = m_LastStart;
				m_PivotEnd = m_StartA;
			}
		}

		public final void clearRange ()
		{
			m_StartA = 0;
			m_EndA = 0;
			m_StartB = 0;
			m_EndB = 0;
			m_PivotStart = 0;
			m_PivotEnd = 0;
		}

		public boolean m_IsHigh;

		/**
		 * m_LastStart and m_LastEnd hold the previous call's start and count; the A, B and pivot
		 * bounds are scratch values written by updateRange.
		 */
		public int m_LastStart;
		public int m_LastEnd;
		public int m_StartA;
		public int m_EndA;
		public int m_StartB;
		public int m_EndB;
		public int m_PivotStart;
		public int m_PivotEnd;
		/**
		 * The cached extreme of the last window; 0 means no value has been computed.
		 */
		public double m_Value;
	}

	@Override
	public int getMaxCandles()
	{
		return 500;
	}

	/**
	 * Sets the main indicator and recalculates it from the first candle
	 */
	@Override
	public void setMainIndicator (Indicator ig)
	{
		mainIndicator = ig;
		// A start of 0 recomputes the new indicator over every candle.
		recalculate(0);
	}

	@Override
	public String getTitle ()
	{
		return this.title;
	}

	/**
	 * Returns the difference between the 2 values as a float
	 */
	@Override
	public float diff (double high, double low)
	{
		return (float) (high - low);
	}

	/**
	 * Gets the Indicator that corresponds to the supplied index
	 *
	 * @return Indicator @see Indicator The Indicator that corresponds to the supplied index
	 */
	@Override
	public Indicator getIndicator (int index)
	{
		// Indexes at or past the end give null rather than throwing.
		if (index < indicators.size()) return indicators.get(index);

		return null;
	}

	@Override
	public List<Indicator> getIndicators ()
	{
		return indicators;
	}

	/**
	 * @see ChartModel#getTimeLabel(int)
	 */
	@Override
	public String getTimeLabel (int offset)
	{
		// Out-of-range offsets give an empty label rather than throwing.
		if (offset >= 0 && offset < timeLabels.size()) return timeLabels.get(offset);
		return "";
	}

	/**
	 * Returns whether we are currently connected to the server
	 */
	@Override
	public boolean isConnected ()
	{
		// Connected means a host is set and it has a notification manager.
		return host != null && ((MainApplication) host).getNotificationManager() != null;
	}

	/**
	 * Sets the trades list
	 */
	@Override
	public void setTrades (TradeList<Trade> trades)
	{
		this.trades = trades;
	}

	/**
	 * Returns the trades list filtered by the current {@link Instrument}
	 */
	@Override
	public TradeList<Trade> getTradesForInstrument ()
	{
		// instrument must be set. Builds a new list keyed by trade id from every trade whose
		// instrument string equals the current instrument's name, leaving the stored list
		// untouched.
		Instrument acc = instrument;
		String name = acc.getName();
		TradeList<Trade> dest = new TradeList<Trade>();
		Trade trade;
		for (int i = 0, len = this.trades.size(); i < len; i++)
		{
			trade = this.trades.valueAt(i);
			if (trade.getInstrument()
					.equals(name))
			{
				dest.put(trade.getTradeId(), trade);
			}
		}
		return dest;
	}

	/**
	 * Returns the orders list filtered by the current {@link Instrument}
	 */
	@Override
	public TradeList<Order> getOrdersForInstrument ()
	{
		// Same filter as for trades; orders are keyed by their getTradeId value.
		Instrument acc = instrument;
		String name = acc.getName();
		TradeList<Order> dest = new TradeList<Order>();
		Order order;
		for (int i = 0, len = this.orders.size(); i < len; i++)
		{
			order = this.orders.valueAt(i);
			if (order.getInstrument()
					.equals(name))
			{
				dest.put(order.getTradeId(), order);
			}
		}

		return dest;
	}

	@Override
	public DailyAlignment getAlignment ()
	{
		return alignment;
	}

	@Override
	public List<DrawingObject> getDrawings ()
	{
		return drawings;
	}

	@Override
	public void setAlignment (DailyAlignment alignment)
	{
		// Compared by identity, so passing the current instance again keeps the candles; any other
		// value clears them.
		if (alignment == this.alignment) return;
		this.alignment = alignment;
		reset();
	}

	@Override
	public int getIndicatorCount ()
	{
		return indicators.size();
	}

	@Override
	public void setGranularity (Granularity granularity, String format)
	{
		if (granularity == this.granularity) return;
		this.granularity = granularity;
		// The new pattern is applied before reset, so labels rebuilt after the next fetch use it.
		timeFormat.applyPattern(format);
		reset();
	}

	@Override
	public void setIndicators (List<Indicator> list)
	{
		// The list is copied and results are reset to 0, keeping indicatorResults the same length
		// as indicators.
		if (list != null && !list.isEmpty())
		{
			indicators = new ArrayList<Indicator>(list);
			indicatorResults.clear();
			for (int i = 0; i < indicators.size(); i++)
				indicatorResults.add(0);
		} else
		{
			indicators.clear();
			indicatorResults.clear();
		}

		recalculate(0);
	}

	@Override
	public boolean hasPendingDrawing ()
	{
		// A drawing is pending while the last one has fewer chart points than it needs.
		if (!drawings.isEmpty())
		{
			DrawingObject last = drawings.get(drawings.size() - 1);
			if (last.chartPoints.size() < last.numPoints) { return true; }
		}
		return false;
	}

	@Override
	public int getCandleCount ()
	{
		return candles.size();
	}

	@Override
	public void setTitle (String title)
	{
		this.title = title;
	}

	@Override
	public int getDrawingCount ()
	{
		return (drawings != null) ? drawings.size() : 0;
	}

	/**
	 * @see ChartModel#getCandleTime(int)
	 */
	@Override
	public long getCandleTime (int offset)
	{
		// Out-of-range offsets give 0.
		if (offset >= 0 && offset < candles.size()) return candles.get(offset)
				.getTimestamp();

		return 0;
	}

	/**
	 * @see ChartModel#getTrade(long)
	 */
	@Override
	public Trade getTrade (long tradeID)
	{
		// Any exception from the lookup is turned into null.
		try
		{
			return trades.get(tradeID);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public DrawingObject getDrawing (int index)
	{
		if (drawings == null || drawings.isEmpty()) return null;
		if (index < 0 || index >= drawings.size()) return null;

		return drawings.get(index);
	}

	@Override
	public void setInstrument (Instrument instrument)
	{
		// Null or an equal instrument is ignored, so the candles survive a redundant call.
		if (instrument == null || (this.instrument != null && this.instrument.equals(instrument)))
			return;

		this.instrument = instrument;

		// Update the price format
		BigDecimal v = instrument.getDisplayPrecision()
				.stripTrailingZeros();
		// The scale of the stripped display precision gives the digit count. Example: 0.00010
		// strips to 0.0001, which has scale 4, so prices show four decimals.
		priceFormat.setMaximumFractionDigits(v.scale());
		priceFormat.setMinimumFractionDigits(v.scale());
		reset();
	}

	/**
	 * @see ChartModel#getInstrument()
	 */
	@Override
	public Instrument getInstrument ()
	{
		return instrument;
	}

	/**
	 * Returns the close value of the last candle, or 0 when there are no candles.
	 */
	@Override
	public double getLastClose ()
	{
		return !candles.isEmpty() ? candles.get(candles.size() - 1)
				.getClose() : 0;
	}

	@Override
	public void appendCandles (List<Candle> candles)
	{
		// The count starts at the current size, and each addCandle subtracts the candles it
		// removed, so the result is a start index low enough to cover every changed candle.
		// Example: with 100 candles, a batch whose first candle matches the last timestamp gives
		// 100 - 1 = 99.
		pendingCount = this.candles.size();
		for (Candle candle : candles)
		{
			pendingCount += addCandle(candle);
		}

		if (this.candles.size() >= candleLimit) full = true;

		recalculate(pendingCount);
	}

	/**
	 * Adds the candle, first removing every trailing candle that is not older than it.
	 * Returns the negated number of removed candles.
	 */
	public final int addCandle (Candle candle)
	{
		int result = 0;

		// The loop walks back from the tail while the candle there is not older than the new one.
		for (int i = candles.size() - 1; i >= 0 && candles.get(i)
				.getTimestamp() >= candle.getTimestamp(); i--)
		{
			candles.remove(i);
			result--;
		}

		candles.add(candle);

		return result;
	}

	/**
	 * Makes sure every buffer of the indicator can hold more than capacity values,
	 * growing it to twice the capacity and padding new entries with NaN.
	 */
	public static void ensureBuffers (Indicator indicator, int capacity)
	{
		// A negative capacity is ignored.
		if (capacity < 0) return;
		for (int i = 0; i < indicator.numBuffers; i++)
		{
			double[] grown;
			// A missing buffer is created first and then still passes the length check. Example:
			// capacity 500 with a 500-long buffer grows it to 1000, copying the old values and
			// leaving NaN in the rest.
			if (indicator.buffer[i] == null)
			{
				indicator.buffer[i] = new double[capacity * 2];
				Arrays.fill(indicator.buffer[i], Double.NaN);
			}
			if (indicator.buffer[i].length <= capacity)
			{
				grown = new double[capacity * 2];
				Arrays.fill(grown, Double.NaN);
				System.arraycopy(indicator.buffer[i], 0, grown, 0, indicator.buffer[i].length);
				indicator.buffer[i] = grown;
			}
		}
	}

	public final void clearBuffers ()
	{
		// Zero-length arrays make the next ensureBuffers call regrow and NaN-fill every buffer.
		for (int i = 0; i < mainIndicator.numBuffers; i++)
			mainIndicator.buffer[i] = new double[0];

		for (Indicator indicator : indicators)
		{
			for (int i = 0; i < indicator.numBuffers; i++)
				indicator.buffer[i] = new double[0];
		}
	}

	/**
	 * Appends empty candles to the time label list
	 */
	public final void fillTimeLabels (int empty)
	{
		// Continues from lastDate, or from the last candle when it is null, so at least one candle
		// is needed. Example: 100 candles, 100 labels and empty 5 add labels 100..104, each one
		// granularity step after the previous.
		Date date = (lastDate == null)? candles.get(candles.size() - 1).getDate(): lastDate;
		for (int i = timeLabels.size(); i < candles.size() + empty; i++)
		{
			date = new Date(date.getTime() + granularity.getSeconds() * 1000L);
			String sDate = timeFormat.format(date);
			timeLabels.add(i, sDate);
		}

		lastDate = date;
	}

	/**
	 * Resets the model
	 */
	public void reset ()
	{
		// Only candle-derived state is cleared; indicators, drawings, trades and orders stay.
		candles.clear();
		highTracker.reset();
		lowTracker.reset();
		timeLabels.clear();
		lastDate = null;
		clearBuffers();
		full = false;
	}

	/**
	 * Recalculates all indicators
	 */
	public void recalculate (int start)
	{
		// Negative starts are treated as a full recalculation.
		if (start < 0) start = 0;

		int i;
		int count = candles.size();

		// Make sure buffers have enough capacity
		ensureBuffers(mainIndicator, count);
		// Unlike the extra indicators, exceptions from the main indicator are not caught here.
		mainIndicator.Calculate(count, start, candles);

		for (i = 0; i < indicators.size(); i++)
		{
			Indicator indicator = indicators.get(i);
			// The previous result is kept if Calculate throws.
			int result = indicatorResults.get(i);
			ensureBuffers(indicator, count);
			try
			{
				result = indicator.Calculate(count, start, candles);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Replace the failing indicator with a fresh instance that keeps its buffer colours
				try
				{
					// The replacement is built with the no-argument constructor and copies colours
					// only for buffer slots both instances have; if that fails too, the failing
					// indicator stays in place.
					Indicator replacement = indicator.getClass().newInstance();
					for (int b = 0; b < Math.min(indicator.numBuffers, replacement.numBuffers); b++)
					{
						replacement.bufferConfig[b].colour = indicator.bufferConfig[b].colour;
					}
					indicators.remove(i);
					indicators.add(i, replacement);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			indicatorResults.set(i, result);
		}
		// Relabels the changed candles start..count-1.
		updateTimeLabels(start, count - start);
		// Extra labels past the last candle are added only on incremental updates (start > 0) when
		// fewer than count plus extraBars labels exist.
		if (start > 0 && timeLabels.size() < count + extraBars)
		{
			fillTimeLabels(extraBars);
		}
	}

	/**
	 * Updates the time labels from the start to count
	 */
	public final void updateTimeLabels (int start, int count)
	{
		// Labels must already exist up to start, because ArrayList.add at an index beyond the size
		// throws.
		timeLabels.ensureCapacity(start + count);
		for (int i = start; i < start + count; i++)
		{
			Date date = candles.get(i)
					.getDate();
			// Candles without a date get an empty label.
			String label = (date != null) ? timeFormat.format(date) : "";
			if (i < timeLabels.size()) timeLabels.set(i, label);
			else timeLabels.add(i, label);
		}
	}

	/**
	 * @see ChartModel#getHighValue(int, int)
	 */
	@Override
	public double getHighValue (int start, int count)
	{
		// The second argument is a count, as ExtremeTracker.compute expects.
		return highTracker.compute(start, count);
	}

	/**
	 * @see ChartModel#getLowValue(int, int)
	 */
	@Override
	public double getLowValue (int start, int count)
	{
		return lowTracker.compute(start, count);
	}

	@Override
	public void addDrawing (DrawingObject drawing)
	{
		// The list is created on demand if it is null.
		if (drawings == null) drawings = new ArrayList<DrawingObject>(1);
		drawings.add(drawing);
	}

	@Override
	public void removePendingDrawing ()
	{
		if (!drawings.isEmpty())
		{
			DrawingObject last = drawings.get(drawings.size() - 1);
			// Only an unfinished last drawing is removed; completed ones stay.
			if (last.chartPoints.size() < last.numPoints) drawings.remove(last);
		}
	}

	@Override
	public boolean isPaused ()
	{
		return paused;
	}

	@Override
	public void setPaused (boolean pause)
	{
		// Only a real change resets, which drops the candles.
		if (pause == paused) return;
		paused = pause;
		reset();
	}

	@Override
	public boolean isFull ()
	{
		return full;
	}

	@Override
	public Indicator getMainIndicator ()
	{
		return mainIndicator;
	}

	@Override
	public TradeList<BigDecimal> getAmounts ()
	{
		return amounts;
	}

	@Override
	public ArrayList<Candle> getCandlesCopy ()
	{
		// The copy is shallow: later appends do not affect it, but the Candle objects are shared.
		return new ArrayList<Candle>(candles);
	}

	/**
	 * @see ChartModel#getChartData(long)
	 */
	@Override
	public ChartSeries getChartData (long startTime)
	{
		// Returns null without a host; otherwise it passes the instrument name, start time,
		// granularity and a candle copy to the notification manager, so instrument must be set.
		return (host != null) ? ((MainApplication) host).getNotificationManager()
				.getSnapshot(getInstrument()
						.getName(), startTime,
						getGranularity(), getCandlesCopy()) : null;
	}

	public void setHost (AppContainer host)
	{
		this.host = host;
	}

	@Override
	public Granularity getGranularity ()
	{
		return granularity;
	}

	@Override
	public void setExtraBars (int barCount)
	{
		// recalculate reads this to decide how many label slots to add past the last candle.
		this.extraBars = barCount;
	}

	/**
	 * Sets the orders list
	 */
	@Override
	public void setOrders (TradeList<Order> orders)
	{
		this.orders = orders;
	}

	/**
	 * @see ChartModel#setDrawings(java.util.List)
	 */
	@Override
	public void setDrawings (List<DrawingObject> drawings)
	{
		// The list is copied, and null becomes an empty list, so getDrawings never returns null
		// afterwards.
		if (drawings != null)
		{
			this.drawings = new ArrayList<DrawingObject>(drawings);
		} else
		{
			this.drawings = new ArrayList<DrawingObject>();
		}
	}

	@Override
	public DecimalFormat getPriceFormat ()
	{
		return priceFormat;
	}

	@Override
	public String formatPrice (double price)
	{
		return priceFormat.format(price);
	}

	@Override
	public ChartSeries getOverview ()
	{
		// Returns null without a host.
		return (host != null) ? ((MainApplication) host).getNotificationManager()
				.getLatestSnapshot() : null;
	}

	@Override
	public boolean isReady ()
	{
		// Ready as soon as one candle exists.
		return !candles.isEmpty();
	}

	/**
	 * False while the chart hides empty candles (setAlignFirst, from the Hide empty candles setting):
	 * CandlesGraphController.watchCandles then asks for the candles without the empty ones.
	 */
	@Override
	public boolean includesCurrentCandle ()
	{
		return !alignFirst;
	}

	@Override
	public boolean hasHistoricCandles ()
	{
		for (Candle candle : candles)
		{
			// One complete candle is enough to count as historic.
			if (candle.isComplete()) return true;
		}
		return false;
	}

	/**
	 * Whether empty candles are hidden. A change drops the candles, so the next fetch fills the chart
	 * with or without the empty ones.
	 */
	@Override
	public void setAlignFirst (boolean alignFirst)
	{
		// The comparison runs before the assignment, so only an actual change resets.
		if (this.alignFirst != alignFirst) reset();
		this.alignFirst = alignFirst;
	}

	@Override
	public void setVisibleCount (int count)
	{
		this.visibleCount = count;
	}

	@Override
	public void setCrosshairTimestamp (long timestamp)
	{
		this.crosshairTimestamp = timestamp;
	}

	public long crosshairTimestamp = 0;
	/**
	 * The default true makes includesCurrentCandle return false until setAlignFirst(false) is
	 * called.
	 */
	public boolean alignFirst = true;
	public int visibleCount = 0;
	/**
	 * Number of label slots generated past the last candle; 0 disables them.
	 */
	public int	  extraBars	= 0;
}
