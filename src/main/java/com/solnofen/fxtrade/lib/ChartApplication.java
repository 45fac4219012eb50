package com.solnofen.fxtrade.lib;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

/**
 * Supplies chart code with the active account, the user name, the app database and the client.
 */
public interface ChartApplication {
    /**
     * Getter for The currently selected account
     *
     * @return the currently selected account
     */
    public FxAccount getActiveAccount();

    /**
     * Getter for Username of the currently logged in user
     *
     * @return the currently username
     */
    public String getUsername();

    public FxDatabaseHelper getAppDb();

    public FxClient getFxClient();

    public boolean isTradePlatform();

}
