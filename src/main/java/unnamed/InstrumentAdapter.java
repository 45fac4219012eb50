/*
 * Backs a checkable grid of instruments. allInstruments is the fixed full list, shown is the
 * subset the grid displays, and selected decides each row's check mark. Filtering runs over
 * allInstruments with the current type and a search text, then replaces shown and refreshes the
 * grid on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.solnofen.fxtrade.sdk.Instrument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The tablet's instrument picker grid: every instrument of the account, those in the rates drawer
 * checked. Filtered by type (null: all) and by a search text matched against name and display name.
 */
public class InstrumentAdapter extends BaseAdapter implements Filterable {
    public final Context context;
    public final List<Instrument> allInstruments;
    public List<Instrument> selected;
    public List<Instrument> shown;
    public Instrument.Type type;

    public InstrumentAdapter(Context context, List<Instrument> selected, Instrument[] all) {
        this.context = context;
        // Copies, so later changes to the caller's lists do not move check marks; shown starts as
        // the full list, so every instrument appears before any filtering.
        this.selected = new ArrayList<Instrument>(selected);
        this.allInstruments = new ArrayList<Instrument>(Arrays.asList(all));
        this.shown = new ArrayList<Instrument>(allInstruments);
    }

    /** The drawer's instruments changed: their check marks follow. */
    public void updateList(List<Instrument> selected) {
        this.selected = new ArrayList<Instrument>(selected);
    }

    /** The type the next filtering keeps (null: every type). */
    public void setType(Instrument.Type type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in shown, so they change whenever a filter changes shown.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled CheckedTextView; any other kind of convertView is replaced with a new
        // one.
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : new CheckedTextView(context);
        Instrument instrument = shown.get(position);
        view.setText(instrument.getDisplayName());
        // The check mark comes from selected.contains, which compares by equality with the entries
        // of selected.
        view.setChecked(selected.contains(instrument));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank constraint becomes an empty query, which keeps every instrument
                // of the type. For example, " EUR " becomes "eur" and matches a name such as
                // "EUR_USD".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<Instrument> matches = new ArrayList<Instrument>();
                for (Instrument instrument : allInstruments) {
                    // Type is read when filtering runs, so a setType call takes effect only on the
                    // next filter call.
                    if (type != null && instrument.getType() != type) {
                        continue;
                    }
                    if (query.isEmpty() || instrument.getName().toLowerCase(Locale.ROOT).contains(query)
                            || instrument.getDisplayName().toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(instrument);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // shown is replaced by the new match list, and getCount and getView read that list
                // after notifyDataSetChanged.
                shown = (List<Instrument>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
