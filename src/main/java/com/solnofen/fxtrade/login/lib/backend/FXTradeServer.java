package com.solnofen.fxtrade.login.lib.backend;

import com.solnofen.fxtrade.lib.config.Platform;
import com.solnofen.fxtrade.sdk.FxClient;

import org.apache.http.HttpException;

/**
 * Login backend contract. authenticateOTP only works after a successful sendOTPRequest with the
 * same username and session token.
 */
public interface FXTradeServer
{
	public boolean authenticate(String username, String password, Platform platform) throws HttpException;
	
	/**
	 * @see: {@link #authenticateOTP}
	 * @throws Exception 
	 */
	public void sendOTPRequest(String username, String sessionToken, Platform platform) throws Exception;
	
	/**
	 * sendOTPRequest must have been successful
	 * @throws Exception 
	 */
	public boolean authenticateOTP(String username, String sessionToken, String otp, Platform platform) throws Exception;

	public void reset();

	public void refreshActivePlatform();

	/**
	 * Logout and reset all internal variables
	 * @return Whether or not logout was successful
	 */
	public boolean logout();
    /**
     * True once a non-empty session token is held.
     */
    public boolean isAuthenticated();
    public FxClient getFxClient();
}
