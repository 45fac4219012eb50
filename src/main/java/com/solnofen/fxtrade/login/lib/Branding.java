/*
 * Holds one process-wide Brand in a static field and forwards the API key, login entries and login
 * activity lookups to it, so setBrand must run before those lookups.
 */
package com.solnofen.fxtrade.login.lib;

import com.solnofen.fxtrade.login.lib.common.KeyValueEntry;

public class Branding {
	private static Brand brand;

	public static void setBrand(Brand newBrand) {
		brand = newBrand;
	}

	public static String getApiKey() {
		return brand.getApiKey();
	}

	public static Brand getBrand() {
		return brand;
	}
	
	public static KeyValueEntry[] getLoginEntries(boolean requiresSecurityCode) {
		return brand.getLoginEntries(requiresSecurityCode);
	}
	
	public static Class<?> getLoginActivityClass() {
		return brand.getLoginActivityClass();
	}
}
