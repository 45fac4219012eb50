/*
 * Shows a cancelable progress message over a NetworkSensitiveActivity. Cancelling it finishes that
 * activity, so leaving the wait also leaves the screen.
 */
package com.solnofen.fxtrade.login.lib.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solnofen.fxtrade.login.lib.common.NetworkSensitiveActivity;

public class LoadingDialog extends ProgressDialog implements DialogInterface.OnCancelListener {

  NetworkSensitiveActivity parentActivity;
  
  public LoadingDialog(NetworkSensitiveActivity activity, int message) {
    super(activity);
    parentActivity = activity;    
    
    setMessage(parentActivity.getString(message));
    
    setCancelable(true);
    // The dialog registers itself as its cancel listener, which is what routes a cancel to
    // onCancel below.
    setOnCancelListener(this);
  }
  
  public LoadingDialog(NetworkSensitiveActivity activity, int title, int message) {
    this(activity, message);
    setTitle(title);
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    parentActivity.finish();
  }
}
