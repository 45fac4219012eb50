/*
 * Shows the options of one alert definition as a checkable list and records the picked option into
 * a config map shared across all alerts. newInstance packs the definition, its current config, the
 * full config map and the division into arguments, and onCreateView unpacks them, sets the header
 * texts and builds an OptionAdapter. Tapping a row makes that option the adapter's config, writes
 * it into the map under the definition's title resource id through saveOption, and sets
 * saveScheduled. onPause then turns the whole map into a profile update and applies it, but only
 * when a save was scheduled.
 */
package com.solnofen.fxtrade.gcm;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.sdk.Division;

import java.util.Map;

import unnamed.ProfileUpdate;

public class AlertEditFragment extends BaseAlertManagementFragment  {

    private RecyclerView recyclerView;

    private SparseArray<AlertConfig> configs;

    private Division division;

    /**
     * The division travels as its int value and is rebuilt with Division.fromValue in
     * onCreateView, so a null division fails here on getValue.
     */
    public static AlertEditFragment newInstance(AlertDefinition alertDefinition, AlertConfig config, SparseArray<AlertConfig> configs, Division division) {
        Bundle args = new Bundle();

        args.putParcelable("ALERT_DEFINITION", alertDefinition);
        args.putParcelable("CONFIG", config);
        args.putSparseParcelableArray("ALL_CONFIGS", configs);
        args.putInt("DIVISION", division.getValue());

        AlertEditFragment fragment = new AlertEditFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.alert_edit, null);
        recyclerView = view.findViewById(R.id.recyclerview);

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);
        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(llm);

        // Without arguments, configs and division stay unset and the list gets no adapter.
        if (getArguments() != null) {
            AlertDefinition alertDefinition = getArguments().getParcelable("ALERT_DEFINITION");
            AlertConfig config = getArguments().getParcelable("CONFIG");
            configs = getArguments().getSparseParcelableArray("ALL_CONFIGS");
            division = Division.fromValue(getArguments().getInt("DIVISION"));

            // Only a present definition gives the list an adapter and the header its title and
            // description.
            if (alertDefinition != null) {
                RecyclerView.Adapter adapter = new OptionAdapter(alertDefinition, config);
                recyclerView.setAdapter(adapter);

                subtitle.setText(getString(alertDefinition.getDescriptionRes()));
                title.setText(getString(alertDefinition.getTitleRes()));
            }
        }

        return view;
    }

    @Override
    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    /**
     * Removes just this fragment in its own transaction; no back stack entry is popped.
     */
    public void finish() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this).commit();
    }

    /**
     * Does nothing when there is no host activity; otherwise the config stored in the map takes
     * the definition's label as its type.
     */
    private void saveOption(AlertDefinition alertDefinition, String optionValue) {
        if (getHostActivity() == null) return;

        AlertConfig config = new AlertConfig(alertDefinition.getLabel(), optionValue);

        // Keyed by title resource id, the same key the alert list uses, so the edit replaces that
        // alert's entry in the shared map.
        configs.put(alertDefinition.getTitleRes(), config);
        scheduleSave();
    }

    @Override
    public SparseArray<AlertConfig> getAlertConfigs(){
        return configs;
    }

    @Override
    public void onPause() {
        // saveScheduled is set by each row tap, so leaving the screen without tapping writes
        // nothing.
        if (saveScheduled) {
            ProfileUpdate profile = buildProfileFromAlerts(configs);
            applyProfileUpdates(profile);
        }
        super.onPause();
    }

    /**
     * Holds the currently chosen config; its rows come from the definition's option labels map.
     */
    private class OptionAdapter<VH extends OptionAdapter.OptionViewHolder> extends RecyclerView.Adapter<OptionAdapter<VH>.OptionViewHolder> {

        private AlertConfig config;

        private final AlertDefinition definition;

        public OptionAdapter(AlertDefinition definition, AlertConfig config) {
            this.definition = definition;
            this.config = config;
        }

        @Override
        public int getItemCount() {
            return definition.getOptionLabels().size();
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            // A position picks the key and the value at the same index of the two arrays, so with
            // options {A→x, B→y} position 1 shows key B and option label y.
            Map<String, Integer> options = definition.getOptionLabels();
            Map<String, Integer> levels = definition.getLevelLabels();

            Object optionKey = options.keySet().toArray()[position];
            Object optionValue = options.values().toArray()[position];

            String levelText;
            // The title uses the level label resource for the key when one exists; otherwise the
            // raw key is shown.
            if (levels.containsKey(optionKey)) {
                levelText = getString(levels.get(optionKey));
            } else {
                levelText = (String) optionKey;
            }
            holder.getTitleView().setText(levelText);
            holder.getSubtitleView().setText(getString((int) optionValue));

            // Option keys are unique map keys, so at most one row, the one equal to the config's
            // value, is checked.
            holder.getCheckBox().setChecked(optionKey.equals(config.getValue()));
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_edit_item, parent, false);

            return new OptionViewHolder(itemView);
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView titleView;

            private final TextView subtitleView;

            private final AppCompatCheckBox checkBox;

            public OptionViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.titles);
                subtitleView = itemView.findViewById(R.id.subtitles);
                checkBox = itemView.findViewById(R.id.checkbox);
                itemView.setOnClickListener(this);
            }

            public TextView getTitleView() {
                return titleView;
            }

            public TextView getSubtitleView() {
                return subtitleView;
            }

            public AppCompatCheckBox getCheckBox() {
                return checkBox;
            }

            @Override
            public void onClick(View v) {
                // Reads the key by position in the same key order that onBindViewHolder uses.
                String optionKey = (String) definition.getOptionLabels().keySet().toArray()[getAdapterPosition()];

                // Keeps the previous config's type and swaps in only the tapped key as the value.
                config = new AlertConfig(config.getType(), optionKey);

                // The toggle gives instant feedback; the rebind below then sets every box from
                // config, leaving only the tapped row checked.
                checkBox.toggle();
                saveOption(definition, config.getValue());
                // Set after saveOption, even when that call returned early, because onPause reads
                // this flag to decide whether to save.
                saveScheduled = true;

                OptionAdapter.this.notifyDataSetChanged();
            }
        }

    }
}
