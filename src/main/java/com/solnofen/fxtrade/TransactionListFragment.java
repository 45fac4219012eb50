/*
 * Shows the active account's transaction history, newest first, and keeps it updating while the
 * fragment is resumed. onResume and onAccountChanged start a watch under WATCH_TRANSACTIONS_KEY,
 * and onPause clears it. Each update builds row data in a background AsyncTask and gives it to the
 * adapter only if it differs from what is shown. The account-change handler is registered in
 * onActivityCreated and removed in onDestroyView. The bottom list padding can be set from outside
 * either before or after the view exists.
 */
package com.solnofen.fxtrade;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import android.util.LongSparseArray;
import android.widget.ListView;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Transaction;
import com.solnofen.logging.Log;

public class TransactionListFragment extends ListFragment implements TradingViewInterface, UpdateOnAccountChange {

    private TradeApplication mApplication;
    private TransactionRowAdapter mTransactionsAdapter;
    private static final String WATCH_TRANSACTIONS_KEY = "TransactionListFragment#WatchTransactions";
    /**
     * Null until setListBottomPadding or onActivityCreated sets it; a value set earlier wins over
     * the button-height default.
     */
    private Integer mListBottomPadding;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTransactionsAdapter = new TransactionRowAdapter(getActivity(), getLayoutId());
        setListAdapter(mTransactionsAdapter);

        ListView lv = getListView();
        // A cache colour hint of 0 makes the list keep a transparent background while scrolling.
        lv.setCacheColorHint(0);

        mApplication = (TradeApplication) getActivity().getApplication();
        // Paired with unregisterActiveAccountChangeHandler in onDestroyView.
        mApplication.registerActiveAccountChangeHandler(this);

        if (mListBottomPadding == null) {
            mListBottomPadding = (int) getResources().getDimension(R.dimen.button_height);
        }
        lv.setPadding(0, 0, 0, mListBottomPadding);
        // The padding leaves room at the bottom, and with clipping off, rows scroll through that
        // space instead of being cut off above it.
        lv.setClipToPadding(false);
        lv.setScrollingCacheEnabled(false);
        lv.setAnimationCacheEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        FxClient fxClient = mApplication.getFxClient();

        FxAccount activeAccount = mApplication.getActiveAccount();
        // No watch starts unless there is both a client and an active account; in that case the
        // list keeps whatever it last showed.
        if (fxClient != null && activeAccount != null) {
            watchTransctionHistory(activeAccount.accountId());
        }
    }

    void watchTransctionHistory(String accountId) {
        // Uses the same key that onPause clears.
        mApplication.getFxClient().watchTransactionHistory(WATCH_TRANSACTIONS_KEY, accountId, new FxClient.CompletionHandler<LongSparseArray<Transaction>>() {

            // Row data is built off the UI thread
            @Override
            public void onSuccess(final LongSparseArray<Transaction> response) {
                new AsyncTask<Void, Void, TransactionHistoryResult>() {

                    @Override
                    protected TransactionHistoryResult doInBackground(Void... args) {

                        // The result list is presized to the number of transactions received.
                        int transactionCount = response.size();
                        TransactionHistoryResult result = new TransactionHistoryResult(transactionCount);

                        // The activity is needed to build each row; if the fragment has been
                        // detached, an empty unchanged result is returned, so onPostExecute leaves
                        // the adapter alone.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            // short-circuit because we are apparently not active anymore
                            result.setDataSetChanged(false);
                            return result;
                        }

                        // Iterate over the response backwards so the adapter
                        // list is in reverse-chronological order.
                        boolean isDataSetChanged = false;
                        // A different count already means a change, so rows are built without
                        // comparing ids.
                        if (transactionCount != mTransactionsAdapter.getCount()) {
                            isDataSetChanged = true;
                            // LongSparseArray keeps its keys in ascending order, so walking from
                            // the last index yields the highest key first.
                            for (int index = transactionCount-1; index >= 0; index--) {
                                Transaction transaction = response.valueAt(index);
                                TransactionRowData rowData = new TransactionRowData(activity, transaction);
                                result.addTransactionRowData(rowData);
                            }
                        }
                        else {
                            // With the same count, each row built is checked against the adapter's
                            // item id at the same position, and one mismatch marks the set
                            // changed; e.g. adapter ids 9,8,7 and response ids 7,8,9 walked
                            // backwards match, so the set is unchanged.
                            int adapterIndex = 0;
                            for (int index = transactionCount-1; index >= 0; index--) {
                                Transaction transaction = response.valueAt(index);
                                if (!isDataSetChanged && mTransactionsAdapter.getItemId(adapterIndex) != transaction.id()) {
                                    isDataSetChanged = true;
                                }
                                // Every row is built even while ids still match, because a later
                                // mismatch means the result must hold the full list.
                                TransactionRowData rowData = new TransactionRowData(activity, transaction);
                                result.addTransactionRowData(rowData);
                                adapterIndex++;
                            }
                        }
                        result.setDataSetChanged(isDataSetChanged);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(TransactionHistoryResult result) {
                        // Runs on the UI thread; an unchanged result is discarded, so the adapter
                        // keeps its rows and selection.
                        if (result.getDataSetChanged()) {
                            mTransactionsAdapter.setTransactions(result.getTransactionRowData());
                        }
                    }
                }.execute();
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "watchTransactionHistory", e);
            }
        });
    }

    int getLayoutId() {
        return R.layout.leftpanel_transaction_row;
    }

    private static final String TAG = TransactionListFragment.class.getSimpleName();

    @Override
    public void onAccountChanged(FxAccount account) {
        // Restarts the watch for the newly selected account under the same key.
        watchTransctionHistory(account.accountId());
    }

    @Override
    public void onPause() {
        super.onPause();
        FxClient fxClient = mApplication.getFxClient();
        if (fxClient != null) {
            // Stops transaction updates while the fragment is not resumed; onResume starts them
            // again.
            fxClient.clearTransactionHistoryWatch(WATCH_TRANSACTIONS_KEY);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mApplication.unregisterActiveAccountChangeHandler(this);
    }

    @Override
    public boolean showsChartDrawer() {
        return true;
    }

    public void setListBottomPadding(int bottomPadding) {
        mListBottomPadding = bottomPadding;
        // When the fragment is not visible, only the stored value changes; onActivityCreated
        // applies it when it runs.
        if (isVisible()) {
            getListView().setPadding(0, 0, 0, bottomPadding);
        }
    }

    public void setActive(boolean isActive) {
        // nothing to do
    }
}
