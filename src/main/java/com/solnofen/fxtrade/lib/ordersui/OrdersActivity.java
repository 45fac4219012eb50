/*
 * Declares an Activity subclass with no members, inheriting all platform behaviour.
 */
package com.solnofen.fxtrade.lib.ordersui;

import android.app.Activity;

public class OrdersActivity extends Activity {
}
