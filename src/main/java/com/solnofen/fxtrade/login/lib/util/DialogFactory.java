package com.solnofen.fxtrade.login.lib.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solnofen.fxtrade.login.R;

/**
 * Static helpers that build Android dialogs. Only showProgressDialog displays anything; the get*
 * methods return dialogs the caller must show.
 */
public class DialogFactory {

  /**
   * Create and show a ProgressDialog, blocking interaction with another UI element
   * until it is cleared.
   * 
   * @param c the Context to display the ProgressDialog in
   * @param titleId the String resource Id to use for the ProgressDialog title
   * @param messageId the String resource Id to use for the ProgressDialog message
   * @return the ProgressDialog object being displayed
   */
  public static ProgressDialog showProgressDialog(Context c, int titleId, int messageId){
    // ProgressDialog.show creates and displays the dialog in one call, so c must be able to host a
    // window.
    return ProgressDialog.show(
        c,
        c.getResources().getString(titleId),
        c.getResources().getString(messageId));
  }
  
  /**
   * Returns an unshown dialog with no title and no cancel listener.
   */
  public static ProgressDialog getProgressDialog(Context c, String message) {
    ProgressDialog res = new ProgressDialog(c);
    res.setMessage(message);
    return res;
  }
  
  public static ProgressDialog getProgressDialog(Context c, String title, String message) {
    ProgressDialog res = getProgressDialog(c, message);
    res.setTitle(title);
    return res;
  }
  
  /**
   * Builds on the message-and-listener overload, then adds the title.
   */
  public static ProgressDialog getProgressDialog(Context c, String title, String message, DialogInterface.OnCancelListener onCancelListener) {
    ProgressDialog res = getProgressDialog(c, message, onCancelListener);
    res.setTitle(title);
    return res;
  }
  
  public static ProgressDialog getProgressDialog(Context c, String message, DialogInterface.OnCancelListener onCancelListener) {
    ProgressDialog res = new ProgressDialog(c);
    res.setMessage(message);
    res.setOnCancelListener(onCancelListener);
    return res;
  }
  
  public static AlertDialog getAlert(Context c, int titleId, int messageId) {
    return getAlert(c, c.getResources().getString(titleId), c.getResources().getString(messageId));
  }
  
  /**
   * Default alert with a single button labelled R.string.ok that only dismisses. It sits in the
   * negative slot, and the null positive text leaves that button out.
   */
  public static AlertDialog getAlert(Context c, String title, String message) {
    return getAlert(c, title, message, null, null, c.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
  }
  
  /**
   * Always cancelable, so the back key can close it without either click listener running.
   */
  public static AlertDialog getAlert(Context c, String title, String message, 
      String posivitiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, 
      String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener) {
    return new AlertDialog.Builder(c)
    .setTitle(title)
    .setMessage(message) 
    .setCancelable(true)
    .setPositiveButton(posivitiveButtonText, positiveButtonOnClickListener)
    .setNegativeButton(negativeButtonText, negativeButtonOnClickListener)
    .create();
  }
  
}
