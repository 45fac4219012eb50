/*
 * Lists every alert definition with its current subscription level and opens an editor for one on
 * tap. When the adapter is attached, a main-thread post 100 ms later loads the stored profile and
 * runs LoadAlertsTask. The task takes the first shared-scope profile named subscribedAlertsV2 or
 * subscribedAlerts, turns old boolean values into "All" or "Unsubscribe", gives missing alerts a
 * default, and passes the result to the adapter on the main thread. If the arguments carry a
 * SOURCE naming a known alert, that same step opens its AlertEditFragment and removes this list.
 * Data upgraded from the old schema sets dirty, and onPause then writes the adapter's configs back
 * as a profile update.
 */
package com.solnofen.fxtrade.gcm;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TabTarget;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.ui.CustomToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Analytics;
import unnamed.BasePage;
import unnamed.CompactMap;
import unnamed.FragmentStack;
import unnamed.Logger;
import unnamed.ProfileUpdate;
import unnamed.ThemeColors;

public class AlertListFragment extends BaseAlertManagementFragment {

    private RecyclerView recyclerView;

    /**
     * Set only when configs were upgraded from schema 1; onPause saves only when it is true.
     */
    private boolean dirty;

    /**
     * Returns an instance of an AlertListFragment, directing any auto-navigation to the alert
     * identified by source.
     * @param source the name of the alert whose edit screen should be opened on autonavigation
     * @return the AlertListFragment
     */
    public static AlertListFragment newInstance(String source) {
        Bundle args = new Bundle();
        // Read back in LoadAlertsTask.onProgressUpdate to choose which alert to open
        // automatically.
        args.putString("SOURCE", source);

        AlertListFragment fragment = new AlertListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.alert_frame, null);
        recyclerView = view.findViewById(R.id.recyclerview);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(llm);

        AlertAdapter adapter = new AlertAdapter();
        recyclerView.setAdapter(adapter);

        CustomToolbar toolbar = view.findViewById(R.id.custom_toolbar);
        // The toolbar's callback removes this fragment through closeFragment.
        toolbar.setListener(this::closeFragment);

        return view;
    }

    @Override
    public void onPause() {
        if (dirty) {
            // Saves from a clone of the adapter's configs, so the profile reflects what the rows
            // show.
            ProfileUpdate profile = buildProfileFromAlerts(((AlertAdapter) recyclerView.getAdapter()).getConfigs());
            applyProfileUpdates(profile);
        }
        super.onPause();
    }

    private void closeFragment() {
        FragmentManager manager = getFragmentManager();
        // With no fragment manager there is nothing to remove from, so the call does nothing.
        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this).commit();
        }
    }

    @Override
    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    @Override
    public SparseArray<AlertConfig> getAlertConfigs(){
        // Returns a clone, so changes to the returned array do not reach the adapter.
        return ((AlertAdapter)recyclerView.getAdapter()).getConfigs();
    }

    private void refreshAlerts(List<ProfileUpdate> newProfiles) {
        loadAlerts(newProfiles);
    }

    public void loadAlerts(List<ProfileUpdate> profiles){
        // Skipped when the fragment has no host activity; otherwise the profiles are parsed off
        // the main thread.
        if (getHostActivity() == null) return;
        new LoadAlertsTask().execute(profiles);
    }

    private String subscriptionLabel(boolean subscribeToAll) {
        // Any value that Boolean.parseBoolean reads as false maps to "Unsubscribe": "TRUE" gives
        // "All", while "yes" or null gives "Unsubscribe".
        return subscribeToAll ? "All" : "Unsubscribe";
    }

    @Override
    public String getPageId() {
        return getBackStackTag();
    }

    @Override
    public boolean restore(FragmentStack newVisibilityState) {
        // Reports false, with nothing restored, when the fragment is not attached to an activity.
        ImageViewActivity activity = getHostActivity();
        if (activity != null) {
            newVisibilityState.restore(activity,this);
            return true;
        }
        return false;
    }

    @Override
    public BasePage createAction(TabTarget target) {
        return null;
    }

    @Override
    public String getSourceTab(){
        return "SOLNOFEN Alerts";
    }

    @Override
    public void setActive(boolean active) {
        // Analytics are sent only when the page becomes active, not when it goes inactive.
        if (active){
            Analytics.getInstance().trackAlertsScreen();
        }
    }

    /**
     * Parses in the background and hands its result to the main thread through loadedConfigs and
     * publishProgress.
     */
    private class LoadAlertsTask extends AsyncTask<List<ProfileUpdate>, Void, Void> {

        private SparseArray<AlertConfig> loadedConfigs;

        @Override
        @SafeVarargs
        public final Void doInBackground(List<ProfileUpdate>... params) {
            SparseArray<AlertConfig> configs = null;
            // Only the first list passed to execute is read.
            List<ProfileUpdate> profileUpdates = params[0];
            for (ProfileUpdate profile : profileUpdates) {
                // Only shared-scope profiles count, and the first profile with a known name ends
                // the loop; with [subscribedAlerts, subscribedAlertsV2] the old one is used and
                // dirty is set.
                if (!"shared".equals(profile.getScope())) continue;

                String name = profile.getName();

                int schema;
                if ("subscribedAlertsV2".equals(name)) {
                    schema = 2;
                } else if ("subscribedAlerts".equals(name)) {
                    schema = 1;
                } else {
                    continue;
                }

                Map<String, String> values = profile.getValues();

                if (schema == 1) {
                    // Old boolean entries are rewritten as schema 2 labels and then parsed like
                    // schema 2 data.
                    Map<String, String> subscriptions = upgradeSchema(1, 2, values);
                    configs = parseConfigs(subscriptions);
                    // Marks the upgraded data so onPause writes it back in the new form.
                    dirty = true;
                    break;
                } else if (schema == 2){
                    configs = parseConfigs(values);
                    break;
                }
            }

            // With no matching profile, configs is null and every definition gets "Unsubscribe", as
            // does each definition whose key the profile lacks.
            this.loadedConfigs = fillDefaults(configs);

            // Makes onProgressUpdate run on the main thread, after loadedConfigs has been
            // assigned.
            publishProgress();

            // Return null, as onProgressUpdate is invoked first, and there is no onPostExecute method
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            ((AlertAdapter)getRecyclerView().getAdapter()).mergeConfigs(loadedConfigs);

            Bundle args = getArguments();
            if (args!=null && args.containsKey("SOURCE")){
                String activeFragment = args.getString("SOURCE");

                // The division the definitions were built with: Division.NONE until it is delivered,
                // or if getting it fails.
                Division division = AlertListFragment.this.division;
                Map<String,String> openTabMap = new HashMap<>();
                openTabMap.put("MarketPriceLevels","marketPriceLevels");
                openTabMap.put("OrderBookSummary","orderBookSummary");
                openTabMap.put("OpenPositionMovement","openPositionMovement");
                openTabMap.put("MacroNewsAndForecasts","macroNewsAndForecasts");
                openTabMap.put("SignalsByAutochartist","autochartist");

                AlertDefinition currentEdit = null;
                // Each SOURCE name maps to a fixed index, so alertDefinitions must keep these five
                // alerts in this order; any other name leaves currentEdit null and opens nothing.
                switch (activeFragment){
                    case "MacroNewsAndForecasts":
                        currentEdit = alertDefinitions[0];
                        break;
                    case "MarketPriceLevels":
                        currentEdit = alertDefinitions[1];
                        break;
                    case "OpenPositionMovement":
                        currentEdit = alertDefinitions[2];
                        break;
                    case "OrderBookSummary":
                        currentEdit = alertDefinitions[3];
                        break;
                    case "SignalsByAutochartist":
                        currentEdit = alertDefinitions[4];
                        break;
                }

                if(currentEdit!=null) {
                    Fragment editFragment = AlertEditFragment.newInstance(
                            currentEdit,
                            loadedConfigs.get(currentEdit.getTitleRes()),
                            loadedConfigs,
                            division);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Large layouts put the editor in the detail frame, and other layouts put it
                    // in the content frame.
                    if (getResources().getBoolean(R.bool.useLargeLayouts)) {
                        ft.add(R.id.detail_frame, editFragment);
                    } else {
                        ft.add(R.id.content_frame, editFragment);
                    }
                    ft.addToBackStack(editFragment.getTag());
                    ft.commit();

                    // A separate transaction removes the list, so the automatically opened editor
                    // takes its place instead of sitting on top of it.
                    FragmentTransaction removeFragment = getFragmentManager().beginTransaction();
                    removeFragment.remove(AlertListFragment.this);
                    removeFragment.commit();
                }
            }
        }

        /**
         * Gives every definition without a config "Unsubscribe", so each row has one.
         */
        private SparseArray<AlertConfig> fillDefaults(SparseArray<AlertConfig> configs) {
            // With no matching profile a new array is made; if a profile held one of five keys,
            // the other four get "Unsubscribe".
            if (configs == null) {
                configs = new SparseArray<>(alertDefinitions.length);
            }
            for (AlertDefinition definition : alertDefinitions) {
                if (configs.get(definition.getTitleRes()) == null) {
                    configs.put(definition.getTitleRes(), new AlertConfig(definition.getLabel(), "Unsubscribe"));
                }
            }

            return configs;
        }

        private SparseArray<AlertConfig> parseConfigs(Map<String,String> schemaV2data) {
            // Keys that match no definition's key are dropped, and a definition whose key is
            // absent gets no entry here.
            SparseArray<AlertConfig> configs = new SparseArray<>(schemaV2data.size());

            for (AlertDefinition definition : alertDefinitions) {
                String key = definition.getKey();

                if (schemaV2data.containsKey(key)) {
                    String value = schemaV2data.get(key);
                    int titleRes = definition.getTitleRes();
                    configs.put(titleRes, new AlertConfig(definition.getLabel(), value));
                }
            }

            return configs;
        }

        private Map<String, String> upgradeSchema(int from, int to, Map<String, String> schemaV1data) {
            Map<String, String> map = new CompactMap<>();

            // Only the 1-to-2 upgrade is handled; any other pair is logged and gives an empty map.
            if (from == 1 && to == 2) {
                Set<String> keys = schemaV1data.keySet();

                for (String key : keys) {
                    String value = schemaV1data.get(key);

                    map.put(key, subscriptionLabel(Boolean.parseBoolean(value)));
                }
            } else {
                Logger.log("Unrecognized schema upgrade:  from %s to %s", from, to);
            }

            return map;
        }
    }

    /**
     * Row count follows configs while each position indexes alertDefinitions, so the list has no
     * rows until configs are merged.
     */
    public class AlertAdapter<VH extends AlertAdapter.AlertViewHolder> extends RecyclerView.Adapter<AlertAdapter<VH>.AlertViewHolder> {

        private SparseArray<AlertConfig> configs = new SparseArray<>();

        /**
         * Grabs the current alerts configuration from the backing model.
         * @return duplicate of configs currently held by the adapter
         */
        public SparseArray<AlertConfig> getConfigs(){
            // SparseArray.clone is shallow: the array is new but the AlertConfig objects are
            // shared.
            return configs.clone();
        }

        @Override
        public int getItemCount() {
            return configs.size();
        }

        /**
         * Merges new configs with the existing AlertConfig model for this adapter,
         * triggering a RecyclerView update for all items
         * @param newConfigs sparse array keyed with alert title resource ids
         */
        public void mergeConfigs(SparseArray<AlertConfig> newConfigs){
            // Entries with the same title resource id are overwritten and others are kept, then
            // every row is rebound.
            for(int idx=0; idx < newConfigs.size(); idx++){
                configs.put(newConfigs.keyAt(idx), newConfigs.valueAt(idx));
            }
            notifyItemRangeChanged(0, configs.size());
        }

        /**
         * Helper function which wraps the profile returned by loadProfileFromPreferences in a list.
         * @return a single-entry list of profile updates
         */
        private List<ProfileUpdate> buildAlertList() {
            ProfileUpdate profile = loadProfileFromPreferences();
            List<ProfileUpdate> profiles = new ArrayList<>();
            profiles.add(profile);
            return profiles;
        }

        @Override
        public void onBindViewHolder(AlertViewHolder holder, int position) {
            // A definition with no config is logged and its row is left as it was when recycled.
            AlertDefinition alertDefinition = alertDefinitions[position];
            AlertConfig config = configs.get(alertDefinition.getTitleRes());
            if (config == null) {
                Logger.log("onBindViewHolder:  unknown titleResId for position %s:  %s", position, alertDefinition.getTitleRes());
                return;
            }

            holder.getTitleView().setText(getString(alertDefinition.getTitleRes()));

            Map<String, Integer> labels = alertDefinition.getLevelLabels();

            String subtitle;
            // A value with a level label shows that label's text; otherwise the stored value
            // itself, such as "All", is shown.
            if (labels.containsKey(config.getValue())) {
                subtitle = getString(labels.get(config.getValue()));
            } else {
                subtitle = config.getValue();
            }

            holder.getSubtitleView().setText(subtitle);
            // The subtitle is bold only when its text equals the unsubscribed string.
            if (subtitle.equals(getString(R.string.unsubscribed))) {
                holder.getSubtitleView().setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.getSubtitleView().setTypeface(Typeface.DEFAULT);
            }
            ThemeColors.tintDrawable(holder.getChevronView().getDrawable(),getContext(), R.attr.blue_text_color);
        }

        @Override
        public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_toggle_item, parent, false);

            return new AlertViewHolder(itemView);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // Load the alerts shortly after the adapter has been attached.
            final Handler handler = new Handler(Looper.getMainLooper());
            // The 100 ms delay lets attachment finish first; loadAlerts still checks for a host
            // activity when the post runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<ProfileUpdate> profiles = buildAlertList();
                    refreshAlerts(profiles);
                }
            }, 100);
        }

        public class AlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView titleView;

            private final TextView subtitleView;

            private final ImageView chevronView;

            public AlertViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.titles);
                subtitleView = itemView.findViewById(R.id.subtitles);
                chevronView = itemView.findViewById(R.id.chevron);
                itemView.setOnClickListener(this);
            }

            public TextView getTitleView() {
                return titleView;
            }

            public TextView getSubtitleView() {
                return subtitleView;
            }


            public ImageView getChevronView(){
                return chevronView;
            }

            @Override
            public void onClick(View v) {
                // The division the definitions were built with: Division.NONE until it is delivered,
                // or if getting it fails.
                Division division = AlertListFragment.this.division;

                // Uses the same position-to-definition mapping as onBindViewHolder.
                AlertDefinition alertDefinition = alertDefinitions[getAdapterPosition()];
                Fragment fragment = AlertEditFragment.newInstance(
                        alertDefinition,
                        configs.get(alertDefinition.getTitleRes()),
                        configs,
                        division);

                // Unlike automatic navigation, the list stays in place and the editor is added
                // over it and put on the back stack.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (getResources().getBoolean(R.bool.useLargeLayouts)) {
                    ft.add(R.id.detail_frame, fragment);
                } else {
                    ft.add(R.id.content_frame, fragment);
                }
                ft.addToBackStack(fragment.getTag());
                ft.commit();
            }
        }

    }

}
