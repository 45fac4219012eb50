package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FifoRules;
import com.solnofen.fxtrade.sdk.Price;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An adapter containing a list of {@link AbstractTrade}s.
 */
public class TradeRowAdapter extends ArrayAdapter<AbstractTrade> implements View.OnClickListener{
  private Context mContext;
  private int mRowLayoutId;
  /**
   * -1 means no row is active.
   */
  private long mActiveTradeId = -1;
  private TradeRowView mPreviousItem;
  private FifoRules mFifoRules;
  /**
   * Every row view this adapter has handed out. Price and trailing stop pushes go to these views
   * directly instead of rebinding the list. Recycled views are the same objects, so the set only
   * grows with newly inflated rows.
   */
  private Set<TradeRowView> mTradeRowView = new HashSet<TradeRowView>();

/**
 * An interface for grabbing prices and modifying
 * and canceling orders.
 */
  private final TradesInterface mTradesInterface;

/**
 * Default Constructor.
 *
 * @param context The application context.
 * @param rowlayoutId layout Id for individual item.
 * @param rowData The trades to display.
 * @param tradesInterface The interface for prices and trade actions.
 */
  public TradeRowAdapter(
    Context context,
    int rowlayoutId,
    List<AbstractTrade> rowData,
    TradesInterface tradesInterface) {
      super(context, rowlayoutId, rowData);
      mContext = context;
      mRowLayoutId = rowlayoutId;
      mTradesInterface = tradesInterface;
  }

  /**
   * Notify the adapter that the prices have changed.
   */
  public void notifyPricesChanged() {
    for (TradeRowView item : mTradeRowView) {
      Price price = mTradesInterface.getPrice(item.getSymbol());
      if (price != null) {
        item.setPrice(price);
      }
    }
  }

/**
 * Notify the adapter that the trailing stops have changed.
 */
public void notifyTrailingStopChanged() {
  for (TradeRowView item : mTradeRowView) {
    // A null trailing stop is skipped here, whereas getView passes null through to the row.
    BigDecimal tStop = mTradesInterface.getTrailingStop((item.trade.getTradeId()));
    if (tStop != null) {
      item.setTrailingStop(tStop);
    }
  }
}

  @Override
  public void onClick(View view) {
    // The tag is the position set by setTags in getView, so every clickable child must carry an
    // Integer tag.
    final int position = (Integer) view.getTag();
    switch (view.getId()) {
      case R.id.trade_container: { // Click on row view

        // Check if we need to unselect a previously selected item.
        if (mPreviousItem != null) {
          if (mPreviousItem != view) {
            mPreviousItem.setActive(false, false);
          }
        }
        long id = getItemId(position);
        // Clicking the already active row toggles it off, and clicking another row moves the
        // selection and tells the chart about the new symbol.
        if (mActiveTradeId != id) {
          ((TradeRowView) view).setActive(true, false);
          mActiveTradeId = id;
          mPreviousItem = (TradeRowView) view;
          Fragment f = ((FragmentActivity) mContext).getSupportFragmentManager()
              .findFragmentById(R.id.chart_container);
          if (f instanceof ChartFragment) {
            ChartFragment cf = (ChartFragment) f;
            cf.onInstrumentChanged(mTradesInterface.instrumentLookup(getItem(position).getInstrument()));
          }
        } else {
          ((TradeRowView) view).setActive(false, false);
          mActiveTradeId = -1;
          mPreviousItem = null;
        }
        break;
      }
      case R.id.modify: {
        // The modify button sits two levels below its TradeRowView, so this cast depends on the
        // row layout.
        TradeRowView row = (TradeRowView)view.getParent().getParent();
        mTradesInterface.modifyAbstractTrade(row);
        break;
      }
      case R.id.cancel: {
        TradeApplication app = (TradeApplication) ((Activity) mContext).getApplication();
        // Cancelling is skipped whenever the read-only dialog is shown instead.
        if (!app.showReadOnlyDialog(mContext)) {
          mTradesInterface.cancelAbstractTrade(position);
        }
        break;
      }
      default: {
        // ignore
        break;
      }
    }
  }

  @Override
  public View getView(final int i, View v, ViewGroup parent) {
    // View data
    TradeRowView item;
    if (v == null) {
      item =
          (TradeRowView) ((Activity) mContext).getLayoutInflater().inflate(mRowLayoutId, null);
      item.setOnClickListeners(this);
    } else {
      item = (TradeRowView) v;
    }

    // Give each row its own transition name.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The transition name follows the position, so a recycled view is renamed for its new row.
      item.findViewById(R.id.trade_row).setTransitionName("test" + i);
    }

    // Set the data
    item.setTrade(getItem(i));

    // Grab the current price.
    Price price = mTradesInterface.getPrice(getItem(i).getInstrument());
    if (price != null) {
      item.setPrice(price, true);
    }

    // Setup the trailing stop.
    item.setTrailingStop(mTradesInterface.getTrailingStop(getItem(i).getTradeId()));

    mTradeRowView.add(item);
    item.setTags(i);
    // The active state is recomputed on every bind because views are recycled. mPreviousItem must
    // point at whichever view currently shows the active trade.
    item.setActive(mActiveTradeId == getItemId(i), false);
    if (mActiveTradeId == getItemId(i)) {
      mPreviousItem = item;
    }

    // Check if our trade is closable
    // check the fifo rule if applicable.
    if (mFifoRules != null) {
      // Without FIFO rules every trade is closeable.
      item.setCloseable(mFifoRules.isTradeCloseable(this.getItem(i)), true);
    } else {
      item.setCloseable(true, true);
    }
    return item;
  }

  /**
   * Clear the active trade.
   */
  public void removeTradeFocus() {
    mPreviousItem = null;
    mActiveTradeId = -1;
  }

  @Override
  public long getItemId(int position) {
    // The item id is the trade id, which is what mActiveTradeId stores.
    return getItem(position).getTradeId();
  }

  /**
   * Set the fifo rule.
   *
   * @param fifoRules The fifo rules used to check if a trade is closeable.
   */
  public void setFifoRules(FifoRules fifoRules) {
    mFifoRules = fifoRules;
  }
}
