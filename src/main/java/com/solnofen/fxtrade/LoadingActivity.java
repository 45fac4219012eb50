/*
 * Shows a spinner with a status line and rewrites the line when a local broadcast reports that
 * accounts or instruments have loaded. The receiver is registered in onCreate once the text view
 * exists and unregistered in onDestroy.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The loading screen shown while the sign-in task loads the accounts (MainApplication.LoginTask
 * opens it for result 1000 and closes it with finishActivity(1000)); it tells each stage the task
 * broadcasts (accounts loaded, instruments loaded).
 */
public class LoadingActivity extends Activity {
    private final BroadcastReceiver stageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two registered actions arrive here, so any action other than
            // accounts-loaded is the instruments-loaded stage.
            status.setText("com.solnofen.fxtrade.ACTION_ACCOUNTS_LOADED".equals(intent.getAction())
                    ? R.string.loading_accounts_loaded : R.string.loading_instruments_loaded);
        }
    };
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(this));
        status = new TextView(this);
        status.setText(R.string.loading);
        root.addView(status);
        setContentView(root);
        // Registered only after status is set, so onReceive never finds it null.
        IntentFilter stages = new IntentFilter("com.solnofen.fxtrade.ACTION_ACCOUNTS_LOADED");
        stages.addAction("com.solnofen.fxtrade.ACTION_INSTRUMENTS_LOADED");
        LocalBroadcastManager.getInstance(this).registerReceiver(stageReceiver, stages);
    }

    @Override
    protected void onDestroy() {
        // Dropping the receiver here keeps LocalBroadcastManager from holding and updating this
        // activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stageReceiver);
        super.onDestroy();
    }
}
