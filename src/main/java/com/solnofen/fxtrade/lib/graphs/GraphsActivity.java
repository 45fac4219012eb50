/*
 * An empty Activity subclass that adds nothing to the platform class.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.app.Activity;

public class GraphsActivity extends Activity {
}
