// Stand-in for Caldroid's listener (the served Caldroid AAR needs the Android support library, which
// Maven Central does not serve, so its classes cannot load here): month-grid callbacks.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {
    public abstract void onSelectDate(Date date, View view);

    public void onLongClickDate(Date date, View view) {
    }

    public void onChangeMonth(int month, int year) {
    }

    public void onCaldroidViewCreated() {
    }
}
