/*
 * Carries the row data built for one transaction history update, plus a flag saying whether it
 * differs from what the adapter shows. The list is presized to the transaction count and grows
 * with each add.
 */
package com.solnofen.fxtrade;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryResult {
    private List<TransactionRowData> mRowData;
    private boolean mDataSetChanged;

    public TransactionHistoryResult(int numOfTransactions) {
        mRowData = new ArrayList<TransactionRowData>(numOfTransactions);
    }

    public void addTransactionRowData(TransactionRowData transactionRowData) {
        mRowData.add(transactionRowData);
    }

    public void setDataSetChanged(boolean isChanged) {
        mDataSetChanged = isChanged;
    }

    public List<TransactionRowData> getTransactionRowData() {
        return mRowData;
    }

    public boolean getDataSetChanged() {
        return mDataSetChanged;
    }


}
