/*
 * Service started by the widget's refresh button: it restores the session if needed, then
 * broadcasts a widget update right away and on a Handler loop every 5 seconds. The loop runs for
 * about a minute and is cancelled when the service is destroyed.
 */
package com.solnofen.fxtrade;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import unnamed.Logger;

public class WidgetService extends Service
{
	public Context context   = this;
	public Handler handler   = null;
	/**
	 * Static, so the task posted by the latest start is the one onDestroy removes.
	 */
	public static Runnable refreshTask;
	public int elapsedSeconds;

    public static void triggerUpdate(WidgetService srv)
	{
		srv.sendUpdateBroadcast();
	}
	
	public final void sendUpdateBroadcast()
	{

		try {

			Intent intent = new Intent(getApplicationContext(), WidgetProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      		// update all instances by default
			AppWidgetManager mgr = AppWidgetManager.getInstance(WidgetService.this);
      		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mgr.getAppWidgetIds(new ComponentName(WidgetService.this, WidgetProvider.class)));

			// Fires an update broadcast to WidgetProvider carrying the ids of all its widgets.
			PendingIntent.getBroadcast(getApplicationContext(),0, intent, PendingIntent.FLAG_CANCEL_CURRENT).send();

		} catch (Exception e) {
			Logger.exception(e, "[Intent send error] widget update");
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Restores a missing session before checking for an active account.
		if (MainApplication.instance.getActiveAccount() == null || MainApplication.instance.getActiveClient() == null) {
			MainApplication.instance.restoreSession(null, false);
		}
		if (MainApplication.instance.getActiveAccount() != null) {
			sendUpdateBroadcast();
		}
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        elapsedSeconds = 0;

		if(MainApplication.instance.getActiveAccount() == null || MainApplication.instance.getActiveClient() == null) {
            MainApplication.instance.restoreSession(null, false);
        }

		// Cancels any running loop so repeated starts don't stack several loops.
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
		}
		handler = new Handler();
		refreshTask = new UpdateTask();
		// First refresh runs after 1 second.
		handler.postDelayed(refreshTask, 1000);

		return super.onStartCommand(intent, flags, startId);
	}

    // Refreshes the widget every 5 seconds until 60 seconds of updates have been sent
    public class UpdateTask implements Runnable
	{
        @Override
        public void run()
        {
        	int secondsInMinute = 60;
        	// The counter rises by 5 per update: runs at 0, 5, … 60 each send an update (13 in
        	// all); the run that sees 65 stops the loop.
        	if (elapsedSeconds > secondsInMinute)
        	{
        		handler.removeCallbacks(refreshTask);
        	}
        	else
        	{
    			// With no active account the counter doesn't advance, so polling continues every 5
    			// seconds.
    			if(MainApplication.instance.getActiveAccount() != null)
    			{
    				triggerUpdate(WidgetService.this);
                    elapsedSeconds = elapsedSeconds + 5;
    			}	
    			
    			handler.postDelayed(refreshTask, 5000);
        	}
  		
        } 
	}
}
