package com.solnofen.fxtrade.login.lib;

import com.solnofen.fxtrade.lib.config.Platform;
import com.solnofen.fxtrade.login.lib.common.KeyValueEntry;

import java.util.List;

/**
 * Per-brand configuration that the login library reads through Branding. FXTradeServerDefault
 * takes the API key and the login entries from it on every login request.
 */
public abstract interface Brand {
	/**
	 * This method is to return platform for specific platform index number.
	 * The Android app is a multi-platform architecture.
	 * @param index, the index for the platform.
	 * @return the Platform for the given index. 
	 */
	public abstract Platform getPlatform(int index);
	/**
	 * This method is for the Brand developer to put the info for each platform separately.
	 * The Android app is a multi-platform architecture.
	 * 
	 * @param demo, indicate whether to have a Demo platform.
	 * @return Get all platforms info with the platform configurations,
	 * which can set for each platform. 
	 */
	public abstract List<Platform> getPlatforms(boolean demo);
	/**
	 * This method is to return special platform named Demo.
	 * @return the demo platform for the brand. 
	 */
	public abstract Platform getDemoPlatform();
	/**
	 * This method is to get all login entries, including key and value.
	 * @param requiresSecurityCode, whether the active platform requires a security code.
	 * @return the list of key-value entries.
	 *  
	 * @see {@link KeyValueEntry}
	 */
	public abstract KeyValueEntry[] getLoginEntries(boolean requiresSecurityCode);
	/**
	 * Get the class name for the login activity.
	 * @return the specific login activity.
	 */
	public abstract Class<?> getLoginActivityClass();
	/**
	 * Get the index of platform specific for System info page.
	 *   
	 * @return index of platform for System Info page.
	 */
	public abstract int getSystemInfoPlatformIndex();
	
	public abstract String getWebstatsPath();
	
	/**
	 * ApiKey used to authenticate the application
	 * @return the API key
	 */
	public abstract String getApiKey();
	
}
