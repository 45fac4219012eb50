/*
 * Adapts the shared list of SourceContent to a sticky-header list. getView fills a recycled row
 * through ArticleBinder and, for NewsItem rows, lets the NewsAlertCallbacks listener bind the
 * status text. getHeaderId groups rows by their formatted medium date, and getHeaderView labels
 * each group. Header ids come from dayIds, a map from date text to number that fills lazily as
 * headers are requested, with 0 kept for today.
 */
package com.solnofen.fxtrade.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.ReferenceTimeTextView;
import com.solnofen.fxtrade.core.model.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import unnamed.ArticleBinder;
import unnamed.Logger;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import unnamed.CompactMap;
import unnamed.SourceContent;
import unnamed.NewsItem;

public class NewsListAdapter extends ArrayAdapter<SourceContent> implements StickyListHeadersAdapter {

    public final String todayLabel;

    /**
     * Implemented by the hosting fragment: isSubscribed supplies each row's subscribed flag, and
     * bindAlertButton sets up the status text for NewsItem rows.
     */
    public interface NewsAlertCallbacks {
        boolean isSubscribed(long articleOrMessageId);
        void bindAlertButton(TextView txtStatus, String source);
    }

    public LayoutInflater inflater;
    /**
     * Ids only grow, and this class never clears the map, so a date keeps its first assigned id
     * for the adapter's lifetime.
     */
    public Map<String, Integer> dayIds = new CompactMap<String, Integer>();
    public DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    public NewsAlertCallbacks listener;

    public NewsListAdapter(Context context, List<SourceContent> list, NewsAlertCallbacks listener) {
        super(context, android.R.layout.simple_list_item_1, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        todayLabel = context.getString(R.string.today);
    }

    @Override
    public long getHeaderId(int position) {
        // Ids follow the order in which headers are requested: if yesterday is asked for first it
        // gets 1, an earlier day then gets 2, and asking for yesterday again returns 1.
        try {
            Date date = new Date(((SourceContent) getItem(position)).getTimestampMillis());
            String dateText = dateFormat.format(date);
            // Header id 0 is reserved for today's items
            if (dateText.equals(dateFormat.format(new Date()))) {
                return 0;
            }

            if (!dayIds.containsKey(dateText)) {
                dayIds.put(dateText, dayIds.size() + 1);
            }
            return dayIds.get(dateText);
        } catch (Exception e) {
            SourceContent item = (SourceContent) getItem(position);
            if (item == null) {
                Logger.error(e, "No item at position %s", position);
            } else {
                Logger.error(e, "Caught exception getting header for date %s", Long.valueOf(item.getTimestampMillis()));
            }
            return 0;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(2131558660, parent, false);
            holder.headerText = convertView.findViewById(R.id.sort_group_header);

            convertView.setTag(holder);
        }
        else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String headerText;
        // Recomputing the id keeps the label consistent with getHeaderId; id 0 also covers the
        // fallback case, which is labelled today.
        if (getHeaderId(position) == 0) {
            headerText = todayLabel;
        }
        else {
            // DateFormat.format(Object) accepts the boxed long as milliseconds, giving the same
            // text that getHeaderId used as the dayIds key.
            headerText = dateFormat.format(((SourceContent) getItem(position)).getTimestampMillis());
        }
        holder.headerText.setText(headerText);

        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            // View lookups happen once per inflated row; recycled rows reuse the references stored
            // in the tag.
            convertView = inflater.inflate(2131558575, parent, false);
            holder.row = convertView.findViewById(R.id.news_row);
            holder.chevron = convertView.findViewById(com.plaid.R.id.chevron);
            holder.icon = convertView.findViewById(R.id.news_icon);
            holder.title = convertView.findViewById(R.id.news_list_title);
            holder.summary = convertView.findViewById(R.id.news_list_summary);
            holder.source = convertView.findViewById(R.id.news_list_source);
            holder.time = convertView.findViewById(com.plaid.R.id.time);
            holder.status = convertView.findViewById(R.id.news_list_subscribe_status);

            convertView.setTag(holder);
        }
        else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        SourceContent item = (SourceContent) getItem(position);
        if (item != null) {

            ArticleBinder.bind(
            item,
            getContext(),
            holder.row,
            holder.chevron,
            holder.icon,
            holder.title,
            holder.summary,
            holder.source,
            holder.time,
            holder.status,
            listener.isSubscribed(item.getId()));

        }

        // For NewsItem rows the status text is bound and then set to GONE; other row types keep
        // whatever visibility the binder left.
        if (item instanceof NewsItem) {
            listener.bindAlertButton(holder.status, item.getSource());
            holder.status.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so getView can skip findViewById on reuse.
     */
    public static class ItemViewHolder {
        public RelativeLayout row;
        public View chevron;
        public ImageView icon;
        public TextView title;
        public TextView summary;
        public TextView source;
        public ReferenceTimeTextView time;
        public TextView status;
    }

    public class HeaderViewHolder {
        public TextView headerText;
    }
}
