/*
 * Fills a container with one page of suggestion rows, one per key of values. Keys are sorted, each
 * row shows the key's label, or the key itself when it has none, and a tap writes the key's value
 * into the input. show must run first: previousPage and nextPage reuse the container and input it
 * stored, and page stays as it was between calls.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shows the suggestions' labels, pageSize at a time, each with the given padding; a tap puts the
 * suggestion's value in the input.
 */
public class SuggestionInputPresenter implements InputPresenter {
    private final Context context;
    private final int padding;
    private final int pageSize;
    private final Map<String, String> values;
    private final Map<String, String> labels;
    private final List<String> keys;
    private int page = 0;
    private ViewGroup container;
    private TextView input;

    public SuggestionInputPresenter(Context context, int padding, int pageSize, Map<String, String> values, Map<String, String> labels) {
        this.context = context;
        this.padding = padding;
        this.pageSize = pageSize;
        this.values = values;
        this.labels = labels;
        // A sorted copy of the keys gives each page a fixed set of rows, in natural string order.
        this.keys = new ArrayList<>(values.keySet());
        Collections.sort(keys);
    }

    @Override
    public void show(ViewGroup container, TextView input) {
        this.container = container;
        this.input = input;
        container.removeAllViews();
        // With pageSize 5 and 12 keys, page 2 runs i from 10 to min(12, 15) = 12, so it has two
        // rows; with no keys, no row is added.
        for (int i = page * pageSize; i < Math.min(keys.size(), (page + 1) * pageSize); i++) {
            final String key = keys.get(i);
            TextView suggestion = new TextView(context);
            suggestion.setPadding(padding, padding, padding, padding);
            suggestion.setText(labels.containsKey(key) ? labels.get(key) : key);
            suggestion.setOnClickListener(v -> input.setText(values.get(key)));
            container.addView(suggestion);
        }
    }

    @Override
    public void previousPage() {
        // Stops at page 0, so a press on the first page leaves the rows as they are.
        if (page > 0) {
            page--;
            show(container, input);
        }
    }

    @Override
    public void nextPage() {
        // Moves on only while keys remain past this page: with 12 keys and pageSize 5, page 1 goes
        // on because 10 < 12, and page 2 stays because 15 is not below 12.
        if ((page + 1) * pageSize < keys.size()) {
            page++;
            show(container, input);
        }
    }
}
