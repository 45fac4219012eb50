/*
 * Declares an Activity subclass with no members, inheriting all platform behaviour.
 */
package com.solnofen.fxtrade.lib.ratesui;

import android.app.Activity;

public class RatesActivity extends Activity {
}
