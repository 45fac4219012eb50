/*
 * Serializable record of one connection's login details: username, password, session token, URL
 * and whether to remember credentials. It also has two fixed login page constants, one for live
 * and one for practice.
 */
package com.solnofen.fxtrade.lib.config;

import java.io.Serializable;

/**
 * Holds connection information for a particular connection
 */
public class PlatformConfig implements Serializable {
    private static final long serialVersionUID = 9022875671106105867L;
    public static final String ACCOUNTS_HUB_URL_LIVE = "https://www.broker.example/trade/web/fxTradeLogin.do";
    public static final String ACCOUNTS_HUB_URL_PRACTICE = "https://www.broker.example/trade/practice/login.do";

    public String username;
    public String password;
    public String sessionToken;
    public String URL;
    public boolean rememberCredentials;
}
