/*
 * Receives push-service broadcast intents: registration results are only logged, while incoming
 * messages become a single status-bar notification. handleMessage turns a message's "type" extra,
 * through eventMap, into a localized event name and builds a title and detail text. A message with
 * no type supplies its own title and details instead, and makeMessageNotification then posts the
 * result. A counter kept in default shared preferences is raised on each message and cleared by
 * resetNotificationCounter. It decides whether the alert shows its own text in expanded form or a
 * "you have N new alerts" summary.
 */
package com.solnofen.fxtrade.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TradeApplication;
import com.solnofen.logging.Log;

import java.util.HashMap;
import java.util.Map;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = GcmBroadcastReceiver.class.getCanonicalName();
	public static final String REGISTRATION_ID = "registration_id";
	/**
	 * Keys are the short codes sent in the message's "type" extra, and values are string resource
	 * ids for the event name; a code missing from this map falls back to
	 * R.string.unknown_notification in handleMessage.
	 */
	private static final Map<String, Integer> eventMap = new HashMap<String, Integer>() {{
		put("tp", R.string.take_profit);
		put("sl", R.string.stop_loss);
		put("ts", R.string.trailing_stop);
		put("mc", R.string.margin_close_call);
		put("lo", R.string.limit_entry_order);
		put("so", R.string.stop_order);
		put("slo", R.string.standard_limit_order);
		put("pa", R.string.price_alert);
		put("ma", R.string.margin_alert);
	}};

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
    		handleRegistration(context, intent);
    	} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
    		handleMessage(context, intent);
    	}
    	setResultCode(Activity.RESULT_OK);
    }
    
    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        // An error extra is checked first, so an intent carrying both error and unregistered logs
        // only the failure; a successful registration logs nothing here.
        if (error != null) {
            Log.e(TAG, "Push Notification Registration failed!");
        } else if (unregistered != null) {
            Log.d(TAG, "unregistered");
        }
    }
    
    private void handleMessage(Context context, Intent intent) {
    	Bundle extras = intent.getExtras();
        Resources res = context.getResources();
    	String logDetails;
    	String title;
    	String notificationDetails;  	
    	String id;
    	
    	String notificationType = extras.getString("type");
    	// The presence of "type" chooses between an event built from localized strings and a
    	// message that carries its own title and details.
    	if (null != notificationType) {
    		logDetails = "Type " + notificationType;
    		// For example "sl" resolves to R.string.stop_loss and the title becomes x_triggered
    		// filled with that name, while an unlisted code such as "xyz" resolves to
    		// unknown_notification and ends in the generic branch below.
    		int eventNameId = eventMap.containsKey(notificationType) ? eventMap.get(
    			notificationType) : R.string.unknown_notification;
    		String eventName = res.getString(eventNameId);
    		title = res.getString(R.string.x_triggered, eventName);

    		String accountId = extras.getString("acct");
    		id = extras.getString("id");
        	String price = extras.getString("price");
            
        	// The branches compare the resolved resource id rather than the raw code, so only the
        	// mapped codes "pa", "ma" and "mc" reach the special texts.
        	if (eventNameId == R.string.price_alert) {
        		String instrument = extras.getString("pair");
        		notificationDetails = res.getString(R.string.x_reached_x, instrument, price);

    			logDetails += ":  Price alert";
    		} else if (eventNameId == R.string.margin_alert ) {
    			String marginAlertLevel = extras.getString("alert_level");
    			// TextUtils.isEmpty treats null and "" alike and uses the generic margin-call
    			// text, though the log line below still appends the raw level, which may print
    			// "null".
    			if (TextUtils.isEmpty(marginAlertLevel)) {
    				notificationDetails = res.getString(R.string.account_alerted_of_margin_call, accountId);
    			} else {
    				notificationDetails = res.getString(R.string.within_x_of_being_margin_called, accountId, marginAlertLevel);
    			}
   				logDetails += ":  Margin alert:  level " + marginAlertLevel;
    		} else if (eventNameId == R.string.margin_close_call) {
    			notificationDetails = res.getString(R.string.your_account_x_was_margin_called, accountId);
    			logDetails += ":  Margin close call";
    		} else {
    			// Every other mapped code and any unknown code gets this text, built from the
    			// event name, order id, price and account.
    			notificationDetails = res.getString(R.string.x_x_triggered_at_x_on_account_x, eventName, id, price, accountId);    			
    			logDetails += ":  Triggered " + eventName + " " + id;
    		}
    	} else {
    		// These values are passed through unchecked and may be null if the message lacks them.
    		title = extras.getString("title");
    		notificationDetails = extras.getString("details");
    		id = extras.getString("id");
    		
    		logDetails = "Other:  id " + id;
    	}
    	makeMessageNotification(context, title, notificationDetails, logDetails, id);
    }

    @SuppressLint("NewApi")
    private void makeMessageNotification(Context context, String title, String details, String logDetails, String id) {
    	Log.d(TAG, "Received notification:  " + logDetails + ", ID " + id);
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		TradeApplication app = (TradeApplication) context.getApplicationContext();
    	Intent notificationIntent = new Intent(context, app.getMainActivityClass());
    	notificationIntent.putExtra("SelectedList", 3);
    	// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
    	// PendingIntent whose extras are replaced on each call.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    	// The counter is raised before the text is chosen, so the first message after a reset sees
    	// 1.
    	int notificationCounter = fetchAndIncrementNotificationCounter(context);
        Resources res = context.getResources();
    	String detailText = makeNotificationDetails(res, details, notificationCounter);
		// With count 1 on API 16 or later, the collapsed line shows the title and the expanded
		// style shows the details; with count 3, the collapsed line reads "you have 3 new alerts"
		// and no big style is set.
		boolean isBigViewEffect = notificationCounter == 1  &&
 			Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    	Notification.Builder notificationBuilder =
			new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(isBigViewEffect ? title : detailText)
				.setNumber(notificationCounter)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_SOUND |
					Notification.DEFAULT_VIBRATE)
				.setOnlyAlertOnce(true)
				.setLights(Color.WHITE, 800, 400)
				.setAutoCancel(true);
    	Notification notification;
    	if (isBigViewEffect) {			
	        notificationBuilder
				.setStyle(new Notification.BigTextStyle().bigText(detailText))
				.setPriority(Notification.PRIORITY_HIGH);
		}
    	// build() needs API 16, so older devices use getNotification(); visibility and accent
    	// color need API 21 and are set only there.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			//suppress lint error for code that is (conditionally) callable on older devices;  there is protection around the calls for older api's
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notificationBuilder
					.setVisibility(Notification.VISIBILITY_PRIVATE);
				notificationBuilder
					.setColor(res.getColor(R.color.launcher_accent));
			}	
	    	notification = notificationBuilder.build();
    	} else {
    		notification = notificationBuilder.getNotification();
    	}
    	// The fixed id R.string.app_name makes each new alert replace the previous one instead of
    	// stacking.
    	notificationManager.notify(R.string.app_name, notification);
    }

    private String makeNotificationDetails(Resources res, String details, int count) {
    	String result;
    	// Any count of 1 or less returns the message's own details; for example 2 yields
    	// you_have_x_new_alerts with 2.
    	if (1 < count) {
    		result = res.getString(R.string.you_have_x_new_alerts, count);
    	} else {
    		result = details;
    	}
    	return result;
    }

    /**
     * commit() writes synchronously, so the raised value is stored before the notification is
     * built; the first call after a reset returns 1.
     */
    private static int fetchAndIncrementNotificationCounter(Context context) {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	int count = sharedPreferences.getInt("KEY_NOTIFICATIONS_COUNTER", 0);
    	SharedPreferences.Editor edit = sharedPreferences.edit();
    	count++;
    	edit.putInt("KEY_NOTIFICATIONS_COUNTER", count);
    	edit.commit();
    	return count;
    }
    
    /**
     * Writing 0 makes the next message count as the first, so it gets the expanded single-alert
     * view again.
     */
    public static void resetNotificationCounter(Context context) {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor edit = sharedPreferences.edit();
    	edit.putInt("KEY_NOTIFICATIONS_COUNTER", 0);
    	edit.commit();
    }
}
