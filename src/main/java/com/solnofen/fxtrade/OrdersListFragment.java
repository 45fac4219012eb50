/*
 * Lists the open orders of the active account and lets the user create, modify or cancel them.
 * watch registers a standing orders watch under WATCH_ORDERS_KEY. Each successful update is handed
 * to processTradesList, which reveals the new-order button and replaces the loading text.
 * unregisterListeners clears that same watch key. Cancelling goes through an optional confirmation
 * dialog and then deleteOrder; on success the order is removed from mTrades and the list is
 * refreshed, and on either outcome the row's focus is removed.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.collection.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnofen.fxtrade.sdk.AbstractTrade;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.logging.Log;

public class OrdersListFragment extends AbstractTradesListFragment {
    TextView mEmptyTextView;
    /** Button used to start a new order */
    View mNewOrder;

    private static final String WATCH_ORDERS_KEY = "OrdersListFragment#WatchOrders";
    private static final String WATCH_PRICES_KEY = "OrdersListFragment#WatchPrices";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.orders_fragment, null);
        mEmptyTextView = (TextView) v.findViewById(R.id.orders_empty_text);
        // Shows the loading text until the first successful watch callback replaces it.
        mEmptyTextView.setText(R.string.loading);

        mNewOrder = v.findViewById(R.id.new_order);
        // Hidden until the orders watch first succeeds, so no new order can be started before the
        // list has loaded.
        mNewOrder.setVisibility(View.GONE);
        mNewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments are built from the account that is active at click time, not when
                // the view was created.
                final OpenTradeFragment.OpenTradeArgsBuilder argsBuilder = new OpenTradeFragment.OpenTradeArgsBuilder(mTradeApplication.getActiveAccount());
                final Bundle args = argsBuilder.createNewOrderArgs();

                ((ImageViewActivity)getActivity()).showOpenAbstractTradeFragment(args);
            }
        });

        return v;
    }

    @Override
    protected void unregisterListeners() {
        super.unregisterListeners();
        // Both the application and the client are null-checked before the watch is cleared.
        if (mTradeApplication != null) {
            final FxClient fxClient = mTradeApplication.getFxClient();
            if (fxClient != null) {
                // Uses the same key as watch, so only this fragment's orders watch is cleared.
                fxClient.clearOrdersWatch(WATCH_ORDERS_KEY);
            }
        }
    }

    @Override
    public void modifyAbstractTrade(TradeRowView row) {
        int containerId = Util.getParentContainerId(getView());

        // Nothing happens when the container id is negative.
        if (containerId >= 0) {
            mTradeListInterface.modifyOrder(containerId, row);
        }
    }

    @Override
    public void cancelAbstractTrade(int position) {
        // position indexes mTrades directly, and the element is cast to AbstractTrade.
        final AbstractTrade order = (AbstractTrade) mTrades.get(position);
        Resources res = getActivity().getResources();
        final String mOrderCancelledDetails = res.getString(R.string.order_canceled_msg, order.units(), order.symbol(), order.price());
        // With confirmations disabled, the order is cancelled at once without a dialog.
        if (mTradeApplication.areConfirmationsEnabled()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_order_cancel)
                    .setMessage(mOrderCancelledDetails)
                    .setPositiveButton(R.string.cancel_order, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            _cancelOrder(order);
                        }
                    })
                    .setNegativeButton(R.string.dont_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .create().show();
        } else {
            _cancelOrder(order);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.leftpanel_order_row;
    }

    @Override
    protected String getWatchPricesKey() {
        return WATCH_PRICES_KEY;
    }

    @Override
    protected void watch(final String accountId) {
        mTradeApplication.getFxClient().watchOpenOrders(WATCH_ORDERS_KEY, accountId,new FxClient.CompletionHandler<LongSparseArray<Order>>() {
            @Override
            public void onSuccess(LongSparseArray<Order> response) {
                processTradesList(response, accountId);
                // Runs on every successful update, not only the first one.
                mNewOrder.setVisibility(View.VISIBLE);
                mEmptyTextView.setText(R.string.no_open_orders);
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged; the loading text and the hidden button stay as they
                // were.
                Log.e("OrdersListFragment", "watchOpenOrders error", e);
            }
        });
    }

    void _cancelOrder(final AbstractTrade order) {
        // Takes the client from the activity's application rather than from mTradeApplication.
        final TradeApplication tradeApplication = (TradeApplication)getActivity().getApplication();
        final FxClient fxClient = tradeApplication.getFxClient();
        fxClient.deleteOrder(tradeApplication.getActiveAccount().accountId(), order.id(), new FxClient.CompletionHandler<Order>() {
            @Override
            public void onSuccess(Order response) {
                // Removes the same order object captured when the cancel was started, then
                // refreshes the list.
                mTrades.remove(order);
                notifyDataSetChanged();
                DialogFactory.getDeleteOrderSuccessToast(getActivity(), order).show();
                // Focus is removed after success as well as after failure.
                mTradesAdapter.removeTradeFocus();
                mEventTrackingCallBack.sendEvent(R.string.track_cancel_order);
            }

            @Override
            public void onError(Exception e) {
                DialogFactory.getDeleteOrderFailedAlert(getActivity()).show();
                mTradesAdapter.removeTradeFocus();
            }
        });
    }
}
