package com.solnofen.fxtrade.lib.appdao;

import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

/**
 * An instrument persisted in the quote list of an account
 */
public class QuoteInstrument {

    // DAO identity
    private final long mId;

    /**
     * All fields are final, so saving under a new row id produces a new instance instead of
     * changing this one.
     */
    private final String mPlatformCode;
    private final String mAccountId;
    private final String mSymbolName;

    /**
     * Construction
     *
     * @param assignedId  The rowId assigned when saved in the database, or -1 if added
     * @param platform    The platform code
     * @param accountId   The account this instrument belongs to
     * @param symb        The symbol to use
     */
    public QuoteInstrument(long assignedId, String platform, String accountId, String symb) {
        this.mId = assignedId;
        this.mPlatformCode = platform;
        this.mAccountId = accountId;
        this.mSymbolName = symb;
    }

    /**
     * @param accountId         The account these instruments belong to
     */
    public QuoteInstrument(String platform, String accountId, String symbolName) {
        // An id of -1 marks an instrument that has no row yet.
        this(-1L, platform, accountId, symbolName);
    }

    public long getId() {
        return mId;
    }

    public String getPlatformCode() {
        return mPlatformCode;
    }

    /**
     * @return The account these instruments are loaded for
     */
    public String getAccountId() {
        return mAccountId;
    }

    /**
     * @return This symbol
     */
    public String getSymbol() {
        return mSymbolName;
    }

    /**
     * Loads a list of Quote Instruments for an account
     * <p/>
     *
     * @param databaseHelper The database the instruments are stored within
     * @return All the instruments stored for the specified account, or an empty list
     */
    public static QuoteInstrument[] getQuoteInstruments(FxDatabaseHelper databaseHelper, String platformCode, String accountId) {
        return QuoteInstrumentMetaData.queryAccount(databaseHelper, platformCode, accountId);
    }

    /**
     * Saves this instance in the persisted list for the account owner.
     *
     * @param dbHelper The database to store the instance into
     * @return This instance, or a copy carrying the assigned row id
     */
    public QuoteInstrument save(FxDatabaseHelper dbHelper) {
        // Returns an existing row's id when one already holds this symbol, account and platform,
        // otherwise the id from a new insert, or -1 on failure.
        long assignId = QuoteInstrumentMetaData.save(dbHelper, this);
        // Callers must keep the returned instance, since it carries the assigned id. If the save
        // fails while mId is set, the copy carries -1.
        if (assignId != mId) {
            return new QuoteInstrument(assignId, mPlatformCode, mAccountId, mSymbolName);
        } else {
            return this;
        }
    }

    /**
     * Removes the instance from the persisted list for the account owner
     */
    public void remove(FxDatabaseHelper dbHelper) {
        // Removal matches on symbol, account and platform, not on the row id.
        QuoteInstrumentMetaData.remove(dbHelper, this);
    }

}
