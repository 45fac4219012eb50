/*
 * An Activity subclass that adds no fields or methods of its own.
 */
package com.solnofen.fxtrade.lib.tradesui;

import android.app.Activity;

public class TradesActivity extends Activity {
}
