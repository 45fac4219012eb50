/*
 * Empty Activity subclass; everything it does comes from the platform class.
 */
package com.solnofen.fxtrade.lib.pricealertsui;

import android.app.Activity;

public class PriceAlertsActivity extends Activity {
}
