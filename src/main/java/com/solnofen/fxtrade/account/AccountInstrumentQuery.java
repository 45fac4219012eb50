/*
 * Loads every stored account that matches one account name, platform and user name, joins each
 * account with its quote instruments, and groups the rows into a map from account to instrument
 * list. The query sorts rows by account ID, so all rows for one account arrive together. The loop
 * builds one list for each run of equal IDs and stores it when the ID changes. Errors are logged,
 * not thrown, so the caller gets only the groups that were completed, which may be an empty map.
 */
package com.solnofen.fxtrade.account;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CompactMap;
import unnamed.DbUtils;
import unnamed.Database;
import unnamed.Logger;
import unnamed.QuoteInstrument;

public class AccountInstrumentQuery extends AccountInfoTable {

    /**
     * In each row, columns 0 to 5 describe the account and columns 6 to 10 describe one
     * instrument. The indexes used below depend on the column order of this SELECT.
     */
    public static Map<AccountInfo, List<QuoteInstrument>> queryAccountInstruments(Database database,
                                                                                  final String platform,
                                                                                  final String userName,
                                                                                  final String accountName) {
        Cursor cursor = null;
        Map<AccountInfo, List<QuoteInstrument>> queryResult = new CompactMap<>();
        try {
            // The join is written as a LEFT JOIN, but the IS NOT NULL test on t2.AccountID drops
            // accounts that have no instruments. So every returned account has at least one
            // instrument, and column 4 is never null.
            cursor = database.rawQuery(
                    "SELECT t1._id, t1.Platform, t1.Generation, t1.UserName, t1.AccountID, t1.AccountName, " +
                            "t2._id, t2.Platform, t2.AccountID, t2.Symbol, t2.Position " +
                            "FROM AccountInfo t1 LEFT JOIN QuoteInstruments t2 " +
                            "ON t1.AccountID = t2.AccountID " +
                            "WHERE t2.AccountID IS NOT NULL AND t1.AccountName = ? AND t1.Platform = ? AND t1.UserName = ? " +
                            "ORDER BY t1.AccountID ASC, t1.Platform ASC",
                    new String[] { accountName, platform, userName }
            );

            String accountId = null;
            AccountInfo account = null;
            List<QuoteInstrument> instruments = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // accountId starts as null, so the first row always takes the else branch.
                        // Example: rows with IDs A, A, B give A two instruments, and A's group is
                        // stored when B's row arrives.
                        if (cursor.getString(4).equals(accountId)) {
                            instruments.add(new QuoteInstrument(
                                cursor.getLong(6),
                                cursor.getString(7),
                                cursor.getString(8),
                                cursor.getString(9),
                                cursor.getInt(10))
                            );
                        } else {
                            if (account != null) {
                                queryResult.put(account, instruments);
                            }
                            account = AccountInfo.create(
                                    cursor.getLong(0),
                                    cursor.getString(1),
                                    AccountInfo.PlatformVersion.fromGeneration(cursor.getInt(2)),
                                    cursor.getString(3),
                                    cursor.getString(4),
                                    cursor.getString(5)
                            );
                            accountId = account.getAccountId();
                            instruments = new ArrayList<>();
                            instruments.add(
                                    new QuoteInstrument(
                                            cursor.getLong(6),
                                            cursor.getString(7),
                                            cursor.getString(8),
                                            cursor.getString(9),
                                            cursor.getInt(10))
                            );
                        }
                    } catch (Exception e) {
                        // A failing row sets account to null, so the group being built is never
                        // stored, even if later rows with the same ID load normally.
                        Logger.e(e, "Caught exception loading query result");
                        account = null;
                    }
                } while (cursor.moveToNext());

                // The loop stores a group only when a new ID begins, so the last group has to be
                // stored here.
                if (account != null) {
                    queryResult.put(account, instruments);
                }
            }
        } catch (Exception e) {
            Logger.e(e, "Caught exception loading account");
        } finally {
            // This runs on every exit path, including when rawQuery threw and cursor is still
            // null.
            DbUtils.close(cursor);
        }

        return queryResult;
    }
}
