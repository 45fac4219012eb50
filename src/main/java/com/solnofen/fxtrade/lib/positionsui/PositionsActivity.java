/*
 * An Activity subclass that adds no fields or methods of its own.
 */
package com.solnofen.fxtrade.lib.positionsui;

import android.app.Activity;

public class PositionsActivity extends Activity {
}
