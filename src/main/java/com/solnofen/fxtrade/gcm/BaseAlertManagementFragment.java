/*
 * An abstract screen for choosing alert subscriptions. Static tables map each alert's option keys
 * ("Reduced", "All", "Unsubscribe", or a division name) to string resources, and
 * buildAlertDefinitions turns them into five AlertDefinition entries once the account's division
 * is known. Subclasses supply the RecyclerView and the current choices, keyed by title resource.
 * scheduleSave delays a save by two seconds; SaveTask then builds a ProfileUpdate off the main
 * thread, and applyProfileUpdates writes it to shared preferences, reloads the alert list fragment
 * and refreshes the host's news center. loadProfileFromPreferences reads the same preference keys
 * back.
 */
package com.solnofen.fxtrade.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.TabTarget;
import com.solnofen.fxtrade.Util;
import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.sdk.Division;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ActivityStateChecker;
import unnamed.BasePage;
import unnamed.BlockingResult;
import unnamed.CompactMap;
import unnamed.FragmentStack;
import unnamed.Logger;
import unnamed.ProfileUpdate;
import unnamed.TabPage;
import unnamed.TradeFacade;
import unnamed.TradingConfig;
import unnamed.TradingConfigProvider;

public abstract class BaseAlertManagementFragment extends BackPressedFragment implements TabPage {
    /**
     * Maps capitalised alert type names to the lowercase keys used by alertKeyToStringRes and by
     * each AlertDefinition.
     */
    public static final Map<String, String> alertTypeNames;
    /**
     * Both preference methods resolve profile keys through this table. Every key in a profile
     * passed to saveProfileToPreferences must be present here, because a missing key gives null
     * and unboxing it throws.
     */
    public static final Map<String, Integer> alertKeyToStringRes;
    /**
     * Serves as the level labels of the Price Levels definition. Every division name and "Reduced"
     * map to the own-region label, "All" maps to all regions, and "Unsubscribe" maps to
     * unsubscribed.
     */
    public static final Map<String, Integer> regionLabels;
    public static final Map<String, Integer> alertLevelLabels;
    /**
     * Lists the divisions that get a reduced price level option. Division.NONE has no entry, so no
     * reduced option is offered before the division is known.
     */
    public static final EnumMap<Division, Integer> reducedPriceLevelLabels;
    public static final Map<String, Integer> macroNewsLabels;
    public static final Map<String, Integer> positionMovementLabels;
    public static final Map<String, Integer> orderBookLabels;
    public static final Map<String, Integer> autochartistLabels;

    /**
     * Null until onActivityCreated builds it, and replaced again when the division arrives.
     * findDefinitionById iterates it, so that method cannot run before then.
     */
    public AlertDefinition[] alertDefinitions;
    /**
     * Holds the division used for the current alertDefinitions; it stays NONE if fetching fails or
     * there is no client.
     */
    public Division division = Division.NONE;
    public SaveRunnable saveRunnable;
    /**
     * True from scheduleSave until SaveRunnable has submitted the save.
     */
    public boolean saveScheduled;

    /**
     * Creates the runnable once, so scheduleSave can cancel the pending post by passing this same
     * instance to removeCallbacks.
     */
    public BaseAlertManagementFragment()
    {
        this.saveRunnable = new SaveRunnable();
    }

    /**
     * Takes one snapshot of the alert configs. It builds the profile on a background thread, then
     * applies it on the main thread in onPostExecute.
     */
    public class SaveTask  extends AsyncTask<SparseArray<AlertConfig>, Void, ProfileUpdate> {
        public SaveTask() {
        }

        @Override
        @SafeVarargs
        public final ProfileUpdate doInBackground(SparseArray<AlertConfig>... array) {
            // Only the first argument is used; submitSubscriptionUpdate always passes exactly one.
            return BaseAlertManagementFragment.this.buildProfileFromAlerts(array[0]);
        }

        @Override
        public void onPostExecute(ProfileUpdate profile) {
            BaseAlertManagementFragment.this.applyProfileUpdates(profile);
        }
    }

    /**
     * Posted by scheduleSave on the view's main-thread queue. It submits the save and then clears
     * the pending flag.
     */
    public class SaveRunnable implements Runnable
    {
        public void run() {
            BaseAlertManagementFragment.submitFromFragment(BaseAlertManagementFragment.this);
            BaseAlertManagementFragment.this.saveScheduled = false;
        }
    }

    /**
     * For each alert key, reads the preference stored under that key's resolved string and falls
     * back to "Unsubscribe" when nothing was saved. Example: if nothing was ever saved for
     * marketPriceLevels, that entry is "Unsubscribe". The profile uses the same "shared" and
     * "subscribedAlertsV2" names as buildProfileFromAlerts.
     */
    public ProfileUpdate loadProfileFromPreferences() {
        final SharedPreferences preferences = MainApplication.instance.getPreferences();
        final Map<String, String> values = new CompactMap<>();
        for (final Map.Entry<String, Integer> entry : BaseAlertManagementFragment.alertKeyToStringRes.entrySet()) {
            values.put(entry.getKey(), preferences.getString(this.getString(entry.getValue().intValue()), "Unsubscribe"));
        }
        return new ProfileUpdate("shared", "subscribedAlertsV2", values);
    }

    /**
     * May return null; applyProfileUpdates and onActivityCreated check for this before using the
     * client.
     */
    public TradeFacade getFxClient() {
        return MainApplication.instance.getActiveClient();
    }

    @Override
    public String getPageId() {
        return this.getBackStackTag();
    }

    /**
     * This screen reports no screen id, builds no action for a tab target, and ignores activation
     * changes.
     */
    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public BasePage createAction(final TabTarget page) {
        return null;
    }

    @Override
    public void setActive(boolean active) {
    }

    public String getSourceTab() {
        return "SOLNOFEN Alerts";
    }

    /**
     * Returns null when ActivityStateChecker reports the activity as inactive. Otherwise it casts
     * the activity, so the host must be an ImageViewActivity or the cast throws.
     */
    ImageViewActivity getHostActivity() {
        final FragmentActivity activity = this.getActivity();
        if (ActivityStateChecker.isInactive(activity)) {
            return null;
        }
        return (ImageViewActivity)activity;
    }

    /**
     * Checks for a live host first, then asks Util for a division and passes it to
     * startFeedbackEmail through the callback.
     */
    public void showFeedbackChooser() {
        if (this.getHostActivity() == null) {
            return;
        }
        Util.requestDivision(division -> this.startFeedbackEmail(division));
    }

    /**
     * Looks up the host again, since the callback reaches this method separately from the check in
     * showFeedbackChooser. Builds the email from the configured granularities and periods for the
     * given division plus the subject and body strings, opens it through a chooser titled with the
     * contact string, and always returns null.
     */
    public final Void startFeedbackEmail(Division division) {
        Context context = getHostActivity();
        if (context == null) {
            return null;
        }

        final TradingConfig config = TradingConfigProvider.get();
        final Intent email = Util.buildFeedbackEmail(config.getGranularities(division),
                config.getPeriods(division),
                false,
                getString(R.string.alerts_feedback_email_subject),
                getString(R.string.alerts_feedback_email_body));
        context.startActivity(Intent.createChooser(email, getString(R.string.contact)));
        return null;
    }

    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fetchDivision answers on the main thread, where this runs, so waiting here would never end:
        // the definitions are made with Division.NONE now and again with the division when it is
        // delivered, which is kept in division. Any failure, or a missing facade, leaves Division.NONE.
        buildAlertDefinitions(Division.NONE);
        if (this.getFxClient() != null) {
            this.getFxClient().fetchDivision(new TradeFacade.Callback<Division>() {
                @Override public void onSuccess(Division division) { buildAlertDefinitions(division); }
                @Override public void onError(Exception ex) { }
            });
        }
    }

    /**
     * Records the division, then rebuilds all five definitions, replacing the whole array.
     * Example: for OC the Price Levels options are "OC", "All", "Unsubscribe"; for NONE they are
     * only "All", "Unsubscribe".
     */
    private void buildAlertDefinitions(Division division) {
        this.division = division;
        final Map<String, Integer> priceLevelOptions = new LinkedHashMap<>();
        // Price Levels option keys are the division name (when it has a reduced label), "All" and
        // "Unsubscribe", in that order.
        // regionLabels serves as this definition's level labels and has entries under the same
        // division names.
        final Integer reducedLabel = BaseAlertManagementFragment.reducedPriceLevelLabels.get(division);
        if (reducedLabel != null) {
            priceLevelOptions.put(division.name(), reducedLabel);
        }
        priceLevelOptions.put("All", R.string.alert_all_price_levels);
        priceLevelOptions.put("Unsubscribe", R.string.alert_unsubscribe);
        // The five definitions are Macro News, Price Levels, Open Positions, Order Book and
        // Autochartist. Each one's titleRes also serves as its id in findDefinitionById and as its
        // key in the configs SparseArray. Only Price Levels uses the division-based options and
        // regionLabels; the other four use alertLevelLabels.
        alertDefinitions = new AlertDefinition[] { new AlertDefinition(R.string.alert_title_macro_news, R.string.alert_description_macro_news, "macroNewsAndForecasts", "Macro News Events", BaseAlertManagementFragment.macroNewsLabels, BaseAlertManagementFragment.alertLevelLabels), new AlertDefinition(R.string.alert_title_price_levels, R.string.alert_description_price_levels, "marketPriceLevels", "Price Levels", priceLevelOptions, BaseAlertManagementFragment.regionLabels), new AlertDefinition(R.string.alert_title_position_movement, R.string.alert_description_position_movement, "openPositionMovement", "Open Positions", BaseAlertManagementFragment.positionMovementLabels, BaseAlertManagementFragment.alertLevelLabels), new AlertDefinition(R.string.alert_title_order_book_summary, R.string.alert_description_order_book_summary, "orderBookSummary", "Order Book", BaseAlertManagementFragment.orderBookLabels, BaseAlertManagementFragment.alertLevelLabels), new AlertDefinition(R.string.alert_title_autochartist_patterns, R.string.alert_description_autochartist_patterns, "autochartist", "Autochartist", BaseAlertManagementFragment.autochartistLabels, BaseAlertManagementFragment.alertLevelLabels) };
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layouts without this button are allowed; the click handler is attached only when the
        // view is found.
        final View feedbackButton = view.findViewById(com.solnofen.fxtrade.R.id.button_feedback);
        if (feedbackButton != null) {
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    BaseAlertManagementFragment.this.showFeedbackChooser();
                }
            });
        }
    }

    /**
     * Logs failed network subscription updates and ignores successes.
     */
    public final TradeFacade.Callback subscriptionListener = new TradeFacade.Callback() {
        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onError(Exception e) {
            Logger.e(e, "Failed to apply subscription updates across the network");
        }
    };


    /**
     * A static entry point used by SaveRunnable; it just forwards to the instance method.
     */
    public static void submitFromFragment(BaseAlertManagementFragment fragment) {
        fragment.submitSubscriptionUpdate();
    }

    /**
     * Reads getAlertConfigs on the calling thread before starting the task. AsyncTask.execute must
     * be called on the main thread, which is where SaveRunnable runs.
     */
    public final void submitSubscriptionUpdate() {
        new SaveTask().execute(getAlertConfigs());
    }

    /**
     * Translates each profile key into its preference key string and stores the value. commit
     * writes synchronously, and its result is ignored.
     */
    public void saveProfileToPreferences(ProfileUpdate profile) {
        SharedPreferences preferences = MainApplication.instance.getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        for (java.util.Map.Entry<String, String> entry : profile.getValues().entrySet()) {
            edit.putString(MainApplication.instance.getString(alertKeyToStringRes.get(entry.getKey()).intValue()), entry.getValue());
        }
        edit.commit();
    }

    public abstract RecyclerView getRecyclerView();

    /**
     * Delays the save: removing the pending runnable before posting it again means only the last
     * edit counts. Example: edits at 0 s and 1.5 s lead to one save at 3.5 s. The subclass's
     * RecyclerView must be non-null here.
     */
    public void scheduleSave() {
        this.getRecyclerView().removeCallbacks(this.saveRunnable);
        this.getRecyclerView().postDelayed(this.saveRunnable, 2000L);
        this.saveScheduled = true;
    }

    /**
     * Without a client, nothing is saved or refreshed. Otherwise the profile is stored in
     * preferences first, then the alert list is reloaded and the news center is refreshed, each
     * only when its target exists.
     */
    public void applyProfileUpdates(final ProfileUpdate profile) {
        if (this.getFxClient() == null) {
            Logger.log("Cannot apply profile updates:  FxClient is null");
            return;
        }
        this.saveProfileToPreferences(profile);
        AlertListFragment alertListFragment = null;
        Fragment fragment = null;
        // getFragmentManager is null once the fragment is detached, which can happen before the
        // background task finishes.
        if (getFragmentManager() != null) {
            fragment = getFragmentManager().findFragmentByTag("AlertManagementFragment");
        }
        if (fragment != null) {
            // Whatever fragment is registered under this tag must be an AlertListFragment, or this
            // cast throws.
            alertListFragment = (AlertListFragment)fragment;
        }
        if (alertListFragment != null) {
            final List<ProfileUpdate> list = new ArrayList<ProfileUpdate>();
            list.add(profile);
            alertListFragment.loadAlerts(list);
        }
        if (this.getHostActivity() != null) {
            this.getHostActivity().refreshNewsCenter(profile);
        }
    }

    public abstract SparseArray<AlertConfig> getAlertConfigs();

    /**
     * Runs on the SaveTask background thread. Each SparseArray key is a title resource that is
     * matched to its definition; keys with no matching definition are skipped. Example: the key
     * alert_title_price_levels with value "All" becomes marketPriceLevels -> "All".
     */
    public ProfileUpdate buildProfileFromAlerts(SparseArray<AlertConfig> configs) {
        Map<String, String> values = new CompactMap<>();
        int size = configs.size();
        for (int i = 0; i < size; i++) {
            int titleRes = configs.keyAt(i);
            AlertDefinition definition = findDefinitionById(titleRes);
            if (definition != null) {
                values.put(definition.getKey(), configs.get(titleRes).getValue());
            }
        }
        return new ProfileUpdate("shared", "subscribedAlertsV2", values);
    }

    /**
     * A linear search by title resource that returns null when nothing matches.
     */
    public final AlertDefinition findDefinitionById(final int id) {
        for (final AlertDefinition alertDefinition : this.alertDefinitions) {
            if (alertDefinition.getTitleRes() == id) {
                return alertDefinition;
            }
        }
        return null;
    }

    /**
     * Hands this fragment and its host to the FragmentStack. Returns false, without restoring,
     * when there is no live host.
     */
    @Override
    public boolean restore(FragmentStack action) {
        final ImageViewActivity hostActivity = this.getHostActivity();
        if (hostActivity != null) {
            action.restore(hostActivity, this);
            return true;
        }
        return false;
    }

    static {
        (alertTypeNames = new LinkedHashMap<String, String>()).put("MarketPriceLevels", "marketPriceLevels");
        // All tables are LinkedHashMaps, so they keep insertion order. loadProfileFromPreferences
        // and AlertDefinition parcelling both follow the order the entries are put here.
        BaseAlertManagementFragment.alertTypeNames.put("OrderBookSummary", "orderBookSummary");
        BaseAlertManagementFragment.alertTypeNames.put("OpenPositionMovement", "openPositionMovement");
        BaseAlertManagementFragment.alertTypeNames.put("MacroNewsAndForecasts", "macroNewsAndForecasts");
        BaseAlertManagementFragment.alertTypeNames.put("SignalsByAutochartist", "autochartist");
        // String resources holding the preference key of each alert type
        (alertKeyToStringRes = new LinkedHashMap<String, Integer>()).put("macroNewsAndForecasts", 2131953431);
        BaseAlertManagementFragment.alertKeyToStringRes.put("marketPriceLevels", 2131953432);
        BaseAlertManagementFragment.alertKeyToStringRes.put("openPositionMovement", 2131953438);
        BaseAlertManagementFragment.alertKeyToStringRes.put("orderBookSummary", 2131953439);
        BaseAlertManagementFragment.alertKeyToStringRes.put("autochartist", 2131953440);
        (regionLabels = new LinkedHashMap<String, Integer>()).put(Division.OAP.name(), R.string.alerts_for_only_your_region);
        // Every division, plus "Reduced", shares the same own-region label.
        BaseAlertManagementFragment.regionLabels.put(Division.OAP_CFD.name(), R.string.alerts_for_only_your_region);
        BaseAlertManagementFragment.regionLabels.put(Division.OJ.name(), R.string.alerts_for_only_your_region);
        BaseAlertManagementFragment.regionLabels.put(Division.OJ_CORP.name(), R.string.alerts_for_only_your_region);
        BaseAlertManagementFragment.regionLabels.put(Division.OAU.name(), R.string.alerts_for_only_your_region);
        BaseAlertManagementFragment.regionLabels.put(Division.OCAN.name(), R.string.alerts_for_only_your_region);
        BaseAlertManagementFragment.regionLabels.put(Division.OC.name(), R.string.alerts_for_only_your_region);
        BaseAlertManagementFragment.regionLabels.put(Division.OC_ECP.name(), R.string.alerts_for_only_your_region);
        BaseAlertManagementFragment.regionLabels.put(Division.OEL.name(), R.string.alerts_for_only_your_region);
        BaseAlertManagementFragment.regionLabels.put("Reduced", R.string.alerts_for_only_your_region);
        BaseAlertManagementFragment.regionLabels.put("All", R.string.alerts_for_all_regions);
        BaseAlertManagementFragment.regionLabels.put("Unsubscribe", R.string.unsubscribed);
        (alertLevelLabels = new LinkedHashMap<String, Integer>()).put("Reduced", R.string.highlights_only);
        // The generic level labels used by the four definitions other than Price Levels.
        BaseAlertManagementFragment.alertLevelLabels.put("All", R.string.all_alerts);
        BaseAlertManagementFragment.alertLevelLabels.put("Unsubscribe", R.string.unsubscribed);
        (reducedPriceLevelLabels = new EnumMap<Division, Integer>(Division.class)).put(Division.OC, R.string.alert_reduced_price_levels_oc);
        // Several divisions share the OC or OAP label; a division that is not listed gets no
        // reduced price level option.
        BaseAlertManagementFragment.reducedPriceLevelLabels.put(Division.OCAN, R.string.alert_reduced_price_levels_ocan);
        BaseAlertManagementFragment.reducedPriceLevelLabels.put(Division.OAP, R.string.alert_reduced_price_levels_oap);
        BaseAlertManagementFragment.reducedPriceLevelLabels.put(Division.OEL, R.string.alert_reduced_price_levels_oel);
        BaseAlertManagementFragment.reducedPriceLevelLabels.put(Division.OC_ECP, R.string.alert_reduced_price_levels_oc);
        BaseAlertManagementFragment.reducedPriceLevelLabels.put(Division.OAP_CFD, R.string.alert_reduced_price_levels_oap);
        BaseAlertManagementFragment.reducedPriceLevelLabels.put(Division.OJ, R.string.alert_reduced_price_levels_oap);
        BaseAlertManagementFragment.reducedPriceLevelLabels.put(Division.OJ_CORP, R.string.alert_reduced_price_levels_oap);
        BaseAlertManagementFragment.reducedPriceLevelLabels.put(Division.OAU, R.string.alert_reduced_price_levels_oau);
        (macroNewsLabels = new LinkedHashMap<String, Integer>()).put("Reduced", R.string.alert_reduced_macro_news);
        // This table and the three after it each give one alert type the same three option keys,
        // "Reduced", "All" and "Unsubscribe", with type-specific labels.
        BaseAlertManagementFragment.macroNewsLabels.put("All", R.string.alert_all_macro_news);
        BaseAlertManagementFragment.macroNewsLabels.put("Unsubscribe", R.string.alert_unsubscribe);
        (positionMovementLabels = new LinkedHashMap<String, Integer>()).put("Reduced", R.string.alert_reduced_position_movement);
        BaseAlertManagementFragment.positionMovementLabels.put("All", R.string.alert_all_position_movement);
        BaseAlertManagementFragment.positionMovementLabels.put("Unsubscribe", R.string.alert_unsubscribe);
        (orderBookLabels = new LinkedHashMap<String, Integer>()).put("Reduced", R.string.alert_reduced_order_book_summary);
        BaseAlertManagementFragment.orderBookLabels.put("All", R.string.alert_all_order_book_summary);
        BaseAlertManagementFragment.orderBookLabels.put("Unsubscribe", R.string.alert_unsubscribe);
        (autochartistLabels = new LinkedHashMap<String, Integer>()).put("Reduced", R.string.alert_reduced_autochartist_patterns);
        BaseAlertManagementFragment.autochartistLabels.put("All", R.string.alert_all_autochartist_patterns);
        BaseAlertManagementFragment.autochartistLabels.put("Unsubscribe", R.string.alert_unsubscribe);
    }

    /**
     * One alert type's resources, preference key and label tables. It is parcelled field by field,
     * and the Parcel constructor reads the fields back in the same order.
     */
    public static class AlertDefinition implements Parcelable
    {
        public final int titleRes;
        public final int descriptionRes;
        public final String key;
        public final String label;
        /**
         * Not final, but both maps must be non-null when writeToParcel runs, because their entry
         * sets are read there.
         */
        public Map<String, Integer> optionLabels;
        public Map<String, Integer> levelLabels;
        public static final Parcelable.Creator<AlertDefinition> CREATOR;

        public AlertDefinition(final int titleRes, final int descriptionRes, final String key, final String label, final Map<String, Integer> optionLabels, final Map<String, Integer> levelLabels) {
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.key = key;
            this.label = label;
            this.optionLabels = optionLabels;
            this.levelLabels = levelLabels;
        }

        public String getKey() {
            return this.key;
        }

        public int getDescriptionRes() {
            return this.descriptionRes;
        }

        public Map<String, Integer> getLevelLabels() {
            return this.levelLabels;
        }

        public Map<String, Integer> getOptionLabels() {
            return this.optionLabels;
        }

        public String getLabel() {
            return this.label;
        }

        public int getTitleRes() {
            return this.titleRes;
        }

        /**
         * Reads an entry count, then that many string and int pairs. The LinkedHashMap rebuilds
         * the entries in the order they were written.
         */
        public final Map<String, Integer> readLabelMap(final Parcel parcel) {
            final int count = parcel.readInt();
            final LinkedHashMap<String, Integer> labels = new LinkedHashMap<String, Integer>(count);
            for (int i = 0; i < count; ++i) {
                labels.put(parcel.readString(), parcel.readInt());
            }
            return labels;
        }

        /**
         * Writes the entry count, then each key and value. Values are unboxed, so a null value
         * throws.
         */
        public final void writeLabelMap(final Parcel parcel, final Set<Map.Entry<String, Integer>> entries) {
            parcel.writeInt(entries.size());
            for (final Map.Entry<String, Integer> entry : entries) {
                parcel.writeString(entry.getKey());
                parcel.writeInt(entry.getValue());
            }
        }

        /**
         * Fields are written in this order: the title resource, the description resource, the key,
         * the label, the option map and then the level map. The Parcel constructor must read them
         * in exactly this order.
         */
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeInt(this.titleRes);
            parcel.writeInt(this.descriptionRes);
            parcel.writeString(this.key);
            parcel.writeString(this.label);
            this.writeLabelMap(parcel, this.optionLabels.entrySet());
            this.writeLabelMap(parcel, this.levelLabels.entrySet());
        }

        /**
         * Returns 0 because nothing in this object needs special parcel handling such as file
         * descriptors.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields back in the order writeToParcel wrote them.
         */
        public AlertDefinition(Parcel parcel) {
            this.titleRes = parcel.readInt();
            this.descriptionRes = parcel.readInt();
            this.key = parcel.readString();
            this.label = parcel.readString();
            this.optionLabels = this.readLabelMap(parcel);
            this.levelLabels = this.readLabelMap(parcel);
        }

        static {
            // Android uses this static CREATOR to rebuild definitions from a parcel and to create
            // typed arrays.
            CREATOR = new Parcelable.Creator<AlertDefinition>() {
                public AlertDefinition createFromParcel(Parcel parcel) {
                    return new AlertDefinition(parcel);
                }

                public AlertDefinition[] newArray(int size) {
                    return new AlertDefinition[size];
                }
            };
        }
    }

}
