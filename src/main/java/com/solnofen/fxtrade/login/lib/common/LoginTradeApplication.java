/*
 * Shared application object for the login module: its constructor sets up logging, the global
 * brand, configuration, the backend server, a network-state receiver with its intent filter, and a
 * Mixpanel tracker. The analytics methods skip the tracker call whenever the tracker is null, and
 * setupTracker and trackAlias hand off to TrackerConfig. Install-source detection decides whether
 * HockeyApp update checks are needed. A flag set by performCheckForUpdates and reset by
 * clearHasCheckedForUpdates limits those checks to one per cycle. The permission helpers wrap the
 * support-library calls and read back grant results.
 */
package com.solnofen.fxtrade.login.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.solnofen.fxtrade.lib.config.FXTradeConfiguration;
import com.solnofen.fxtrade.login.LoginApplicationInterface;
import com.solnofen.fxtrade.login.R;
import com.solnofen.fxtrade.login.lib.Brand;
import com.solnofen.fxtrade.login.lib.Branding;
import com.solnofen.fxtrade.login.lib.backend.FXTradeServer;
import com.solnofen.fxtrade.login.lib.backend.FXTradeServerDefault;
import com.solnofen.fxtrade.login.lib.backend.NetworkStateBroadcastReceiver;
import com.solnofen.logging.Log;

import java.math.BigDecimal;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginTradeApplication {
	
	private static final String TAG = "LoginTradeApplication";
	
    public Context context;
    public Class mainScreen;
    public FXTradeConfiguration config;
    public FXTradeServer server;
    
    private static final String PLAY_STORE_INSTALLER_PREFIX1 = "com.android.vending";
    private static final String PLAY_STORE_INSTALLER_PREFIX2 = "com.google.android";
    private static final String AMAZON_INSTALLER_PREFIX      = "com.amazon.venezia";
    
    /**
     * While true, mustCheckForUpdates returns false; set through setHasCheckedForUpdates and reset
     * by clearHasCheckedForUpdates.
     */
    private boolean hasCheckedForUpdates = false;
    
    private boolean isAppRunning = false;
    
    public NetworkStateBroadcastReceiver networkMonitor;
    public IntentFilter networkStateFilter;
    
    /**
     * Called from the constructor before any field here is assigned and before subclass field
     * initializers run, so an implementation can rely only on its argument.
     */
    protected abstract Brand getBrand(Context context);

    public LoginTradeApplication(Context context, LoginApplicationInterface loginView) {
        Log.init(context);
        // The brand is set globally before the configuration and server exist; the server receives
        // this object after config has already been assigned.
        Branding.setBrand(getBrand(context));
        this.context = context;
        this.config = new FXTradeConfiguration(context);
        this.server = new FXTradeServerDefault(this, loginView);

        // The filter matches system connectivity changes plus the receiver's own server-problem
        // and OTP-timeout actions; this class only builds the receiver and filter.
        networkStateFilter = new IntentFilter();
        networkStateFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkStateFilter.addAction(NetworkStateBroadcastReceiver.serverProblemAction);
        networkStateFilter.addAction(NetworkStateBroadcastReceiver.otpTimeoutAction);
        networkMonitor = new NetworkStateBroadcastReceiver();
        
        // The remaining analytics methods null-check this tracker before every use.
        tracker = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
    }

    public abstract void setSelectedPlatform(int selectedPosition);
    
    public String string(int resId) {
    	return context.getResources().getString(resId);
    }
    
    /**
     * Formats the resource string with the given arguments in the manner of String.format.
     */
    public String string(int resId, Object... formatArgs) {
        return context.getResources().getString(resId, formatArgs);
    }
    
    private MixpanelAPI tracker;
    
    /**
     * Params alternate key, value. For example, track("Login", "Platform", "x", "Units") has
     * length 3, so an error is logged but the call continues: i=1 stores Platform=x, i=3 ends the
     * loop, and "Units" is dropped.
     */
    public void track(String action, Object... params) {
        int length = params.length;
        if ((length % 2) != 0) {
            Log.e(TAG,  "Parse Error:  action: " + action + " has " + params.length + " parameters");
        }
        JSONObject properties = new JSONObject();
        try {
            // Stepping by 2 from 1 pairs each key at i-1 with the value at i, so an unpaired last
            // argument is never read.
            for (int i = 1; i <length; i += 2) {
                properties.put((String) params[i-1], params[i]);
            }
            if (tracker != null) {
                // Each call bumps a people-profile counter named after the action by one and
                // records the event with its properties.
                tracker.getPeople().increment(action, 1);
                tracker.track(action,properties);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error setting properties",e);
        }
    }

    /**
     * The charge is recorded as a double with no extra properties.
     */
    public void trackCharge(BigDecimal price) {
        if (tracker != null) {
            tracker.getPeople().trackCharge(price.doubleValue(), null);
        }
    }

    public void flushTracker() {
        if (tracker != null) {
            tracker.flush();
        } else {
            Log.e(TAG, "can't flush (null)");
        }

    }

    public void setupTracker(String username, String platform, String app_version) {
        if (tracker != null) {
            TrackerConfig.setupTracker(tracker, username, platform, app_version);
        }
    }

    public void trackAlias(String username) {
        if (tracker != null) {
            TrackerConfig.trackAlias(tracker, username);
        }

    }


    public void setMainScreen(Class mainScreen) {
        this.mainScreen = mainScreen;
    }

    /**
     * Returns the installer package recorded by the package manager, or null when none is recorded
     * or the lookup throws.
     */
    public String getInstallSource() {
    	String installerPackageName = null;
    	try {
			final PackageManager mgr = this.context.getPackageManager();
			installerPackageName = mgr.getInstallerPackageName(this.context.getPackageName());
		} catch (Exception ex) {
			Log.e(TAG, "Caught exception checking for installer package name", ex);
		}
		return installerPackageName;
    }

    /**
     * True only for a non-empty installer name starting with one of the two Play Store prefixes.
     * Amazon, unrecognized, null and empty sources all give false; the Amazon and unknown branches
     * differ only in their log line.
     */
    public boolean isSourcedFromPlayStore() {
		boolean sourcedFromPlayStore = false;
		String installSource = getInstallSource();
        
        if(installSource != null && !"".equals(installSource)) {
        	if (installSource.startsWith(PLAY_STORE_INSTALLER_PREFIX1) || installSource.startsWith(PLAY_STORE_INSTALLER_PREFIX2)) {
        		Log.i(TAG, "App was installed from Google Play Store: '" + installSource + "'");
        		sourcedFromPlayStore = true; // App came from Google Play Store
        	} else if(installSource.startsWith(AMAZON_INSTALLER_PREFIX)) {
        		Log.i(TAG, "App was installed from Amazon Store:  '" + installSource + "'");
        		sourcedFromPlayStore = false; // App came from Amazon Store
        	} else {
        		Log.i(TAG, "App was installed from unrecognized source:  '" + installSource + "'");
        		sourcedFromPlayStore = false; // Unknown source
        	}
        }
        
        return sourcedFromPlayStore;
    }

    /**
     * True only while no check has been marked in this object and the app did not come from the
     * Play Store, so a Play Store install never triggers the HockeyApp update check.
     */
    public boolean mustCheckForUpdates() {
    	return !this.hasCheckedForUpdates && !this.isSourcedFromPlayStore();
    }
    
    public boolean hasAppPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * The explanatory dialog is shown only when a message id above zero is given and the system
     * says a rationale is due. The request then fires from the dismiss listener, which runs on OK,
     * back or an outside tap because the dialog is cancelable. Otherwise the request is made at
     * once.
     */
    public void requestAppPermission(final Activity activity, final String permission, final int requestCode, int popupMessage) {
        if(popupMessage > 0 && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            };
            // OK has no click listener and -1 suppresses the negative button; dismissing the
            // dialog is what triggers the request.
            showAlertDialog(activity, R.string.permission_info_title, popupMessage, R.string.ok, null, -1, null, listener);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
    
    /**
     * Buttons are added only for resource ids above zero and the dismiss listener only when
     * non-null, so callers pass -1 or null to omit them.
     */
    private void showAlertDialog(Activity activity, int titleResId,
    		int messageResId, int positiveResId, DialogInterface.OnClickListener positiveClickListener,
    		int negativeResId, DialogInterface.OnClickListener negativeClickListener,
    		DialogInterface.OnDismissListener dismissListener) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(titleResId).setMessage(messageResId).setCancelable(true);
    	if (positiveResId > 0) {
    		builder.setPositiveButton(positiveResId, positiveClickListener);
    	}
    	if (negativeResId > 0) {
    		builder.setNegativeButton(negativeResId, negativeClickListener);
    	}
    	AlertDialog confirmDialog = builder.create();
    	if (dismissListener != null) {
    		confirmDialog.setOnDismissListener(dismissListener);
    	}
    	confirmDialog.show();
    }
    
    public void performCheckForUpdates(Activity activity) {
    	// The flag is set before registering, so mustCheckForUpdates turns false even if
    	// registration throws.
    	setHasCheckedForUpdates();
        UpdateManager.register(activity, HOCKEY_APP_ID);
    }
    
    /**
     * Scans for the first exact match and reports whether the result at the same index is granted;
     * empty arrays or no match give false. For example, asking for B with permissions {A, B} and
     * results {denied, granted} stops at index 1 and returns true.
     */
    public boolean isPermissionGranted(String permission, String[] permissions,
			int[] grantResults) {
		boolean permissionGranted = false;
    	int length = permissions.length;
    	if (length != 0 && grantResults.length != 0) {
    		int index = 0;
    		while (index < length) {
    			if (permission.equals(permissions[index])) {
    				permissionGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
    				break;
    			}
    			index++;
    		}
    	}
    	return permissionGranted;
	}
    
    public void setHasCheckedForUpdates() {
		this.hasCheckedForUpdates = true;
	}
    
    /**
     * Lets mustCheckForUpdates return true again and unregisters the update manager.
     */
    public void clearHasCheckedForUpdates() {
		this.hasCheckedForUpdates = false;
		UpdateManager.unregister();
	}
    
    public void checkForCrashes(Activity activity) {
        // Uses the same HockeyApp id as performCheckForUpdates.
        CrashManager.register(activity, HOCKEY_APP_ID);
    }
    
    /**
     * This class only stores the flag; callers set and read it.
     */
    public void setAlreadyRunning(boolean value) {
		this.isAppRunning = value;
	}
    
    public boolean isAlreadyRunning() {
		return this.isAppRunning;
	}
    
    public static final String HOCKEY_APP_ID = "YOUR_HOCKEYAPP_APP_ID";
}
