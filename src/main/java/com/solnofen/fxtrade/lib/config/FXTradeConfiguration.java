/*
 * Keeps the app's persisted settings in one ConfigurationModel. The constructor loads the model
 * from private SharedPreferences, or starts a fresh one when none is stored or it cannot be read.
 * It then matches the model's per-platform list to the branding platforms and writes the result
 * back. Every mutating method changes the in-memory model and then calls saveConfig. saveConfig
 * serializes the model on the caller's thread and passes the string to SaveConfigTask, which
 * commits it in the background. Username, password and the remember flag are read and written
 * through the active platform index, and a per-user preferences file is opened lazily and cached.
 */
package com.solnofen.fxtrade.lib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solnofen.fxtrade.lib.util.ObjectSerializer;
import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.login.lib.Branding;
import com.solnofen.logging.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FXTradeConfiguration {
	private static final String TAG = "FXTradeConfig";
	/**
	 * Name of the private preferences file that holds the serialized model, and the default target
	 * of SaveConfigTask.
	 */
	private final String PREF_KEY = "FXTrade_Preferences";
	private final String MODEL_KEY = "FXTrade_Model";
	/**
	 * Prefix for per-user preferences file names, combined with the username in
	 * getUserPreferencesName.
	 */
	private final String USER_PREFERENCES_PREFIX = "FXTradeUser_";
	private final Context mContext;
	private ConfigurationModel mModel;
	/**
	 * Opened on first use by getUserPreferences; setCredentials sets it to null so the next call
	 * opens the file for the new username.
	 */
	private SharedPreferences mUserPreferences;
	
	public static final String TRACK_INSTALL = "TRACK_INSTALL";
	public static final String TRACK_FIRST_TRADE_LOGIN = "TRACK_FIRST_TRADE_LOGIN";
	public static final String ACCOUNT_LIST_SHOWN = "ACCOUNT_LIST_SHOWN";

	public FXTradeConfiguration(Context context) {
		this.mContext = context;
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		String serializedModel = preferences.getString(MODEL_KEY, null);
		if (serializedModel == null) {
			this.mModel = new ConfigurationModel();			
		} else {
			try {
				// Any exception lands in the catch, including a failed cast, so a corrupt or
				// incompatible stored string silently resets every setting to a new model.
				this.mModel = (ConfigurationModel)ObjectSerializer.deserialize(serializedModel);
			} catch (Exception e) {
				Log.e(TAG, "Could not deserialize preferences", e);
				this.mModel = new ConfigurationModel();
			}
		}

		// check to see if the model platform is consistent with the branding platform
		if (mModel.platformConfigs == null || mModel.platformConfigs.size() != Branding.getBrand().getPlatforms(true).size()) {
			// The list is rebuilt whenever its size differs from getPlatforms(true); for example,
			// 3 stored configs and 4 branding platforms give four blank PlatformConfig objects, so
			// saved credentials are dropped, the system-info index is reset and platform 1 becomes
			// active.
			mModel.platformConfigs = new ArrayList<PlatformConfig>();
			for (int i = 0; i < Branding.getBrand().getPlatforms(true).size(); i++) {
				mModel.platformConfigs.add(new PlatformConfig());
			}
			mModel.selectedSysInfoPlatformIndex = Branding.getBrand().getSystemInfoPlatformIndex(); 
			mModel.setActivePlatform(1);
		}
		/*
		 * If you have platform configs and their URL is null, fill them in from the branding platforms
		 */
		if(mModel.platformConfigs.size()>0 && mModel.platformConfigs.get(0).URL==null){
			if (mModel.platformConfigs.size() == Branding.getBrand().getPlatforms(true).size()) {
				for (int i = 0; i < mModel.platformConfigs.size(); i++) {
					mModel.platformConfigs.get(i).URL = Branding.getBrand().getPlatforms(true).get(i).URL;
				}
			}
		}
		

		// A deserialized model may carry a null map, and isFirstTime and setFirstTimeFlag(String,
		// boolean) both dereference it.
		if (mModel.firstTimeEvents == null) {
			mModel.firstTimeEvents = new HashMap<String, Boolean>();
		}

		// clear out memory structures 
		if (mModel.openedGraphStore != null) {
			mModel.openedGraphStore.clear();
		}
		if (mModel.symbols != null) {
			mModel.symbols.clear();
		}

		// save back to our preference storage as it may have been potentially modified
		saveConfig();
	}

	public void setHasAcceptedPrivacyPolicy(boolean value) {
		mModel.hasAcceptedPrivacyPolicy = value;
		saveConfig();
	}

	/**
	 * Serializing here captures the model as it is at call time, and only the write is deferred;
	 * an IOException is only logged, so the in-memory change stays but is not persisted.
	 */
	private void saveConfig() {
		try {
			String tmodel = ObjectSerializer.serialize(mModel);
			new SaveConfigTask().execute(tmodel);
		} catch (IOException e) {
			Log.e(TAG, "Could not serialize model");
		}
	}

	public void setActivePlatformIndex(int index) {
		mModel.setActivePlatform(index);
		saveConfig();
	}

	public int getActivePlatformIndex() {
		return mModel.getActivePlatform();
	}

	/**
	 * Resolves through getPlatform with the active index, while getSysInfoPlatform indexes the
	 * getPlatforms(true) list directly.
	 */
	public Platform getActivePlatform() {
		return Branding.getBrand().getPlatform(mModel.getActivePlatform());
	}

	public void lockPlatforms() {
		mModel.displayPrivatePlatforms = false;
		// Locking also resets the system-info selection to the branding default; unlocking leaves
		// that selection unchanged.
		mModel.selectedSysInfoPlatformIndex = Branding.getBrand().getSystemInfoPlatformIndex();
		saveConfig();
	}

	public void unlockPlatforms() {
		mModel.displayPrivatePlatforms = true;
		saveConfig();
	}

	public void togglePlatformLock() {
		if (mModel.displayPrivatePlatforms) {
			lockPlatforms();
		} else {
			unlockPlatforms();
		}
	}

	public boolean displayPrivatePlatforms() {
		return mModel.displayPrivatePlatforms;
	}

	public Platform getSysInfoPlatform() {
		return Branding.getBrand().getPlatforms(true).get(mModel.selectedSysInfoPlatformIndex);
	}

	public void setCredentials(String username, String password ) {			
		// Credentials are stored per platform config, so calling setActivePlatformIndex changes
		// which pair getUsername and getPassword return.
		mModel.platformConfigs.get(getActivePlatformIndex()).username = username;
		mModel.platformConfigs.get(getActivePlatformIndex()).password = password;
		saveConfig();
		// The cached file name depends on the username, so the next getUserPreferences call
		// reopens it.
		this.mUserPreferences = null; //destroy cached
	}

	public String getUsername() {		
		String result = mModel.platformConfigs.get(getActivePlatformIndex()).username;
		// Null is mapped to an empty string so callers never receive null.
		if (result == null) {
			result = "";
		}
		return result;
	}

	public String getPassword() {		
		String result = mModel.platformConfigs.get(getActivePlatformIndex()).password;
		if (result == null) {
			result = "";
		}
		return result;

	}

	public boolean rememberCredentials() {
		return mModel.platformConfigs.get(getActivePlatformIndex()).rememberCredentials;
	}

	public void setRememberCredentials(boolean value) {
		mModel.platformConfigs.get(getActivePlatformIndex()).rememberCredentials = value;
		saveConfig();
	}

	public void setFirstTimeFlag(boolean value) {
		mModel.isFirstTime = value;
		saveConfig();
	}

	public void setFirstTimeFlag(String key, boolean value) {
		mModel.firstTimeEvents.put(key, value);
		saveConfig();
	}

	public boolean isFirstTime(String key) {
		// A key that has never been set counts as a first time (true); setFirstTimeFlag(key,
		// false) records that the event has happened.
		return mModel.firstTimeEvents.containsKey(key)? mModel.firstTimeEvents.get(key) : true;
	}

	public boolean hasAcceptedPrivacyPolicy() {
		return mModel.hasAcceptedPrivacyPolicy;
	}

	public void acceptPrivacyPolicy() {
		mModel.hasAcceptedPrivacyPolicy = true;
		saveConfig();
	}

	@Deprecated
	public int getLastUsedGraphInterval() { return mModel.lastUsedGraphInterval; }

	public String[] getSelectedSymbolsFilter() { return mModel.selectedSymbolsFilter; }

	/*
	 *	Returns the name of the shared preferences for the current user
	 */
	public String getUserPreferencesName() {
		// getUsername maps null to an empty string, so the result is built from the prefix and
		// makeFilenameSafe of the active platform's username.
		String name = getUsername();
		return name != null ? USER_PREFERENCES_PREFIX + StringUtils.makeFilenameSafe(name) : USER_PREFERENCES_PREFIX;
	}
	/*
	 * Returns the current user's shared preferences
	 */
	public SharedPreferences getUserPreferences() {
		if (mUserPreferences == null) {
			mUserPreferences = mContext.getSharedPreferences(getUserPreferencesName(), Context.MODE_PRIVATE);
		}
		return mUserPreferences;
	}

	/**
	 * Runs the preferences commit off the caller's thread, using the enclosing instance's context.
	 */
	private class SaveConfigTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(final String... params) {
			/*
			 * If more than just params[0] is found then use the first param as the key to store preferences
			 * and a col/value from the second and third param
			 */
			if(params.length > 2){
				final SharedPreferences.Editor editor = mContext.getSharedPreferences(params[0], Context.MODE_PRIVATE).edit();
				editor.putString(params[1], params[2]);
				editor.commit();
			}else{
				final SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
				editor.putString(MODEL_KEY, params[0]);
				editor.commit();
			}
			return null;
		}	
	}
}
