/*
 * Wraps SharedPreferences so that login values are kept separately for the trade and practice
 * platforms. The constructor reads the stored platform, and updateKeys builds each key name from
 * that platform's prefix. The active account key also includes the saved username. Setters return
 * this for chaining and write through one lazily created Editor, which apply() applies and then
 * drops. Getters read SharedPreferences directly, so values set but not yet applied are not
 * returned.
 */
package com.solnofen.fxtrade;

import android.content.SharedPreferences;

public class Preferences {
	static final String SAVED_PASSWORD_BLANK = "";
	static final boolean REMEMBER_PASSWORD_DEFAULT = false;
	static final String SAVED_USERNAME_BLANK = "";
	static final String SESSION_TOKEN_BLANK = "";
	/**
	 * Used when no platform is stored; any stored value other than the trade prefix maps to
	 * PRACTICE.
	 */
	static final String PLATFORM_DEFAULT = "practice";
	private static final String PRACTICE_PLATFORM_PREFIX = "practice";
	private static final String TRADE_PLATFORM_PREFIX = "trade";
	private static final String PLATFORM_KEY = "platform";
	private static final String PRACTICE_REMEMBER_PASSWORD_KEY = "practice_remember_password";
	private static final String TRADE_REMEMBER_PASSWORD_KEY = "trade_remember_password";
	private static final String PRACTICE_SESSION_TOKEN_KEY = "practice_session_token";
	private static final String TRADE_SESSION_TOKEN_KEY = "trade_session_token";
	private static final String PRACTICE_SAVED_USERNAME_KEY = "practice_saved_username";
	private static final String TRADE_SAVED_USERNAME_KEY = "trade_saved_username";
	private static final String PRACTICE_SAVED_PASSWORD_KEY = "practice_saved_password";
	private static final String TRADE_SAVED_PASSWORD_KEY = "trade_saved_password";
	/**
	 * The key is this prefix plus the saved username, e.g. "quote_list_abc" for user "abc"; it
	 * carries no platform prefix and is only read here.
	 */
	private static final String QUOTE_LIST_5_0_KEY_PREFIX = "quote_list_";
	private static final String GCM_REGISTRATION_TIME = "REGISTRATION_TIME";
	private static final String GCM_REGISTRATION_ID = "REGISTRATION_ID";
	private static final String ACTIVE_ACCOUNT = "ACTIVE_ACCOUNT";
	private static final String REMEMBER_PASSWORD_SUFFIX = "_remember_password";
	private static final String SESSION_TOKEN_SUFFIX = "_session_token";
	private static final String SAVED_PASSWORD_SUFFIX = "_saved_password";
	private static final String SAVED_USERNAME_SUFFIX = "_saved_username";
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	private String mActiveAccountKey;

	private String mRememberPasswordKey;
	private String mSessionTokenKey;
	private String mSavedUsernameKey;
	private String mSavedPasswordKey;
	private Platform mPlatform;

	enum Platform {
		TRADE, PRACTICE;
	}

	public Preferences(SharedPreferences sharedPreferences) {
		mSharedPreferences = sharedPreferences;
		// A stored "trade" gives TRADE; a missing or any other value gives PRACTICE.
		mPlatform = TRADE_PLATFORM_PREFIX.equals(mSharedPreferences.getString(
				PLATFORM_KEY, PLATFORM_DEFAULT)) ? Platform.TRADE
				: Platform.PRACTICE;
		updateKeys();
	}

	/**
	 * Example for TRADE: "trade_session_token", and an active account key of
	 * "ACTIVE_ACCOUNT_trade_saved_username_" plus the username. mSavedUsernameKey must be assigned
	 * before getSavedUsername runs, because that getter reads through it.
	 */
	private void updateKeys() {
		String prefix = isTradePlatform() ? TRADE_PLATFORM_PREFIX
				: PRACTICE_PLATFORM_PREFIX;
		mRememberPasswordKey = prefix + REMEMBER_PASSWORD_SUFFIX;
		mSessionTokenKey = prefix + SESSION_TOKEN_SUFFIX;
		mSavedUsernameKey = prefix + SAVED_USERNAME_SUFFIX;
		mSavedPasswordKey = prefix + SAVED_PASSWORD_SUFFIX;
		mActiveAccountKey = ACTIVE_ACCOUNT + "_" + mSavedUsernameKey + "_"
				+ getSavedUsername();
	}

	/**
	 * The stored platform changes only after apply, but mPlatform and all keys switch at once; the
	 * active account key picks up the username already stored for the new platform.
	 */
	public Preferences setSelectedPlatform(Platform platform) {
		needEditor();
		mEditor.putString(PLATFORM_KEY,
				platform == Platform.TRADE ? TRADE_PLATFORM_PREFIX
						: PRACTICE_PLATFORM_PREFIX);
		mPlatform = platform;
		updateKeys();
		return this;
	}

	public boolean isTradePlatform() {
		return mPlatform == Platform.TRADE;
	}

	public boolean getRememberPassword() {
		return mSharedPreferences.getBoolean(mRememberPasswordKey,
				REMEMBER_PASSWORD_DEFAULT);
	}

	public Preferences setRememberPassword(boolean value) {
		needEditor().putBoolean(mRememberPasswordKey, value);
		return this;
	}

	public String getSessionToken() {
		return mSharedPreferences.getString(mSessionTokenKey,
				SESSION_TOKEN_BLANK);
	}

	public Preferences setSessionToken(String value) {
		needEditor().putString(mSessionTokenKey, value);
		return this;
	}

	public String getSavedUsername() {
		return mSharedPreferences.getString(mSavedUsernameKey,
				SAVED_USERNAME_BLANK);
	}

	public Preferences setSavedUsername(String value) {
		needEditor().putString(mSavedUsernameKey, value);
		// The active account key changes immediately, before apply, so later active-account reads
		// and writes use the new user's key.
		mActiveAccountKey = ACTIVE_ACCOUNT + "_" + mSavedUsernameKey + "_"
				+ value;
		return this;
	}

	public String getSavedPassword() {
		return mSharedPreferences.getString(mSavedPasswordKey,
				SAVED_PASSWORD_BLANK);
	}

	public Preferences setSavedPassword(String value) {
		needEditor().putString(mSavedPasswordKey, value);
		return this;
	}

	public String getGcmRegistrationId() {
		return mSharedPreferences.getString(GCM_REGISTRATION_ID, null);
	}

	public long getGcmRegistrationTime() {
		return mSharedPreferences.getLong(GCM_REGISTRATION_TIME, 0);
	}

	public Preferences setGcmRegistrationId(String value) {
		// The id and the current time in milliseconds go into the same pending edit, so they are
		// applied together.
		needEditor().putString(GCM_REGISTRATION_ID, value).putLong(
				GCM_REGISTRATION_TIME, System.currentTimeMillis());
		return this;
	}

	/**
	 * Returns "" when nothing is stored. If the value is stored as a long, it is read as a number
	 * and turned into text, e.g. 12345 becomes "12345".
	 */
	public String getActiveAccount() {
		String ret;
		// ret will be "" if there is none
		try {
			ret = mSharedPreferences.getString(mActiveAccountKey, "");
		} catch (ClassCastException e) {
			// value stored as a long instead of a string
			ret = String.valueOf(mSharedPreferences.getLong(mActiveAccountKey,
					0));
		}
		return ret;
	}

	public Preferences setActiveAccount(String id) {
		needEditor().putString(mActiveAccountKey, id);
		return this;
	}

	public boolean deprecated_5_0QuoteListExists() {
		return mSharedPreferences.contains(QUOTE_LIST_5_0_KEY_PREFIX
				+ getSavedUsername());
	}

	public String getdeprecated_5_0QuoteList() {
		return mSharedPreferences.getString(QUOTE_LIST_5_0_KEY_PREFIX
				+ getSavedUsername(), "");
	}

	@Deprecated
	public void commit() {
		apply();
	}

	/**
	 * Does nothing when nothing is pending; dropping the editor makes the next setter start a
	 * fresh one.
	 */
	public void apply() {
		if (mEditor != null) {
			mEditor.apply();
			mEditor = null;
		}

	}

	private SharedPreferences.Editor needEditor() {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		return mEditor;
	}
}
