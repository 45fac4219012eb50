/*
 * Settings screen built on the framework PreferenceActivity that records the owning Application
 * and resets initialized to false each time onCreate runs.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ChartPreferences extends PreferenceActivity 
{
	public Application application;
	public boolean initialized;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		application = getApplication ();
		initialized = false;
	}

}
