/*
 * Adapts an array of MenuItem objects to list rows, each showing the item's icon and title.
 * setEntries must be called before the adapter is queried, because getCount reads the array length
 * directly. Each row is inflated once and then reused through a Holder stored in the view's tag,
 * so later getView calls only rebind the icon and title.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Inflate a view for the action menu overflow items.
 */
class NavigationOverflowAdapter extends BaseAdapter {
    private final LayoutInflater mLayoutInflater;
    /**
     * Supplied after construction; getItemId returns each menu item's own id rather than its
     * position.
     */
    private MenuItem[] mEntries;

    public NavigationOverflowAdapter(Activity parent) {
        mLayoutInflater = parent.getLayoutInflater();
    }

    public void setEntries(MenuItem[] entries) {
        mEntries = entries;
    }

    @Override
    public int getCount() {
        return mEntries.length;
    }

    @Override
    public Object getItem(int i) {
        return mEntries[i];
    }

    @Override
    public long getItemId(int i) {
        return mEntries[i].getItemId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;

        if (view == null) {
            // A null view means there is no recycled row; attachToRoot is false because the list
            // attaches the row itself.
            view = mLayoutInflater.inflate(
                    R.layout.navigation_overflow_item, viewGroup, false);
            holder = new Holder();
            holder.icon = (ImageView) view.findViewById(R.id.nav_icon);
            holder.label = (TextView) view.findViewById(R.id.nav_label);

            view.setTag(holder);
        } else {
            holder = (Holder)view.getTag();
        }

        MenuItem item = (MenuItem)getItem(i);
        holder.icon.setImageDrawable(item.getIcon());
        holder.label.setText(item.getTitle());

        return view;
    }

    /**
     * Caches a row's two child views so findViewById runs only when that row is first inflated.
     */
    private static class Holder {
        ImageView icon;
        TextView label;
    }
}
