/*
 * Answers list-widget view requests with a new ListWidgetFactory per call, built from the
 * application context and the requesting intent.
 */
package com.solnofen.fxtrade;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.ListWidgetFactory;

public class ListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListWidgetFactory(this.getApplicationContext(), intent);
    }
}
