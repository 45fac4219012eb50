/*
 * Settings screen built from an XML preference resource. onCreate inflates the resource, runs a
 * fixed series of setup steps that attach click handlers and remove entries that do not apply,
 * then fills in the summaries. Between onStart and onStop the fragment listens to
 * SharedPreferences, so any stored change rebuilds the alignment, order-type and language
 * summaries. In the same window settingObserver keeps the hide-empty-candles checkbox in step with
 * the user settings. onCreateView records the host activity and the tablet flag, and the click
 * handlers use both to open follow-up screens either in a tablet slot or through
 * onDrawingSelected.
 */
package com.solnofen.fxtrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.solnofen.fxtrade.config.UserSettingsManager;
import com.solnofen.fxtrade.sdk.DailyAlignment;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.settings.CheckBoxPreferencePlaceholder;
import com.solnofen.fxtrade.ui.CustomToolbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import unnamed.Analytics;
import unnamed.AnalyticsConsent;
import unnamed.BuildInfo;
import unnamed.BuildTapListener;
import unnamed.CompactMap;
import unnamed.ConfirmationDialog;
import unnamed.Logger;
import unnamed.SourceTabProvider;
import unnamed.ThemeColors;

/**
 * Preference screen for the app settings.
 */
public class SettingsFragment extends BackPressedPreferenceFragment implements SourceTabProvider, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Maps the alignment values stored in preferences to DailyAlignment constants; it holds three
     * entries, and a lookup of any other value yields null.
     */
    public static final Map<String, DailyAlignment> ALIGNMENTS;

    public BuildTapListener buildListener = null;

    static {
        ALIGNMENTS = new CompactMap<>(3);
        ALIGNMENTS.put("new_york_1700", DailyAlignment.NEW_YORK_17H);
        ALIGNMENTS.put("new_york_0", DailyAlignment.NEW_YORK_MIDNIGHT);
        ALIGNMENTS.put("local_time_zone", DailyAlignment.LOCAL_MIDNIGHT);
    }

    /**
     * Returns null for an unmapped key; for example "new_york_0" gives NEW_YORK_MIDNIGHT.
     */
    public static DailyAlignment findAlignment(String key) {
        return ALIGNMENTS.get(key);
    }

    /**
     * Turns the resource id into its key string first, so callers pass R.string ids rather than
     * raw keys.
     */
    private boolean getPrefBoolean(SharedPreferences sharedPreferences, int keyId, boolean defaultValue) {
        return sharedPreferences.getBoolean(getString(keyId), defaultValue);
    }
    /**
     * Read from R.bool.tablet_layout in onCreateView; it decides whether the toolbar is added and
     * whether screens open in a tablet slot.
     */
    public boolean tabletLayout;

    /**
     * May return null, which isLimitedRisk handles by treating the account as not limited-risk.
     */
    private FxAccount getAccount() {
        return MainApplication.instance.getActiveAccount();
    }

    /**
     * Request code passed to startActivityForResult when the system notification settings are
     * opened.
     */
    public final static Integer requestCode = 100;
    public static Integer getRequestCode() { return requestCode; }
    /**
     * Taps counted on the build-number entry; the count restarts in onResume and in
     * setBuildTapListener, and the default limit is 10.
     */
    public int pressCount = 0;
    public int pressLimit = 10;

    /**
     * Holds the most recently created confirmation dialog so that onDestroy can dismiss it if it
     * is still showing.
     */
    public ConfirmationDialog dialog;

    private boolean isLimitedRisk() {
        FxAccount account = getAccount();
        return account != null && account.isLimitedRiskAccount();
    }

    /**
     * Walks two parallel string arrays, finds the first index whose searched entry equals
     * requestedValue (TextUtils.equals also matches two nulls), and returns the result entry at
     * that same index. For example, a match at searched[2] returns results[2]. If nothing matches
     * it returns null, and callers then leave the summary unchanged. The result array must be at
     * least as long as the searched array.
     */
    public final String lookupLocalized(final String requestedValue, int searchedArrayId, int resultArrayId)
    {
        String[] searched = getResources().getStringArray(searchedArrayId);
        String[] results = getResources().getStringArray(resultArrayId);

        for (int index = 0; index < searched.length; index++)
        {
            if (TextUtils.equals(requestedValue, searched[index]))
            {
                return results[index];
            }
        }
        return null;
    }

    /**
     * Searches array_locale_values for the stored locale code and returns the entry at the same
     * index in array_locale_keys.
     */
    public final String getLanguageLabel(final String localeCode)
    {
        return lookupLocalized(localeCode, R.array.array_locale_values, R.array.array_locale_keys);
    }

    /**
     * Searches alignments_labels for the stored alignment value and returns the matching entry of
     * alignments_keys.
     */
    public final String lookupAlignmentLabel(final String alignmentKey)
    {
        return lookupLocalized(alignmentKey, R.array.alignments_labels, R.array.alignments_keys);
    }

    /**
     * Registered on the hide-empty-candles observable in onStart and removed in onStop;
     * notifications whose argument is not a Boolean, including null, are ignored.
     */
    public final Observer settingObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (arg instanceof Boolean) {
                setHideEmptyCandlesChecked((Boolean) arg);
            }
        }
    };

    /**
     * Only for the Ocan division, this removes the confirmation entry from the order-taps
     * category; it runs after setupTradeConfirmations, so the removed entry had already been given
     * its listener.
     */
    public final void removeExtraCategory() {
        if (MainApplication.instance.isOcanDivision()) {
            PreferenceCategory category = findPreference(getResources().getString(R.string.order_taps_category_key));
            category.removePreference(findPreference(getResources().getString(R.string.confirmation_key)));
        }
    }

    @Override
    public String getSourceTab() {
        return "Settings";
    }

    @Override
    public boolean onBackPressedFragment() {
        return popTabletBackStack();
    }

    /**
     * addPreferencesFromResource must run first because every setup step finds its entries by key;
     * updateSummaries runs last so that it only touches entries that survived the removals.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.settings);
        setupAnalyticsToggle();
        setupFeedbackEntry();
        setupNotifications();
        setupVersionInfo();
        setupChartTrading();
        setupSupportCode();
        setupTradeConfirmations();
        removeExtraCategory();
        updateSummaries();
    }

    /**
     * Target of the tablet toolbar's back action; the result of onBackPressedFragment is
     * discarded.
     */
    public final void handleBackPressed() {
        onBackPressedFragment();
    }

    public final void updateAlignmentSummary() {
        Preference preference = findPreference(getString(R.string.alignment));
        if (preference != null) {
            // Falls back to "new_york_1700" when no alignment has been stored.
            String alignmentKey = getPreferenceManager().getSharedPreferences().getString(getString(R.string.alignment), "new_york_1700");
            String label = lookupAlignmentLabel(alignmentKey);
            if (label != null) {
                preference.setSummary(label);
            }
        }
    }

    public final void updateLanguageSummary() {
        Preference preference = findPreference(getString(R.string.language_key));
        if (preference != null) {
            // Falls back to "ENG" when no language has been stored.
            String localeCode = getPreferenceManager().getSharedPreferences().getString(getString(R.string.language_key), "ENG");
            String label = getLanguageLabel(localeCode);
            if (label != null) {
                preference.setSummary(label);
            }
        }
    }

    /**
     * Builds a comma-separated list from five boolean preferences in a fixed order: units, take
     * profit, stop loss, trailing stop, bounds. Each flag is treated as false when unset. Stop
     * loss shows the guaranteed label for limited-risk accounts. For example, with only take
     * profit and trailing stop set, the summary is the take-profit text, then ", ", then the
     * trailing-stop text. When no flag is set the summary is the "none" string.
     */
    public final void updateOrderTypesSummary() {
        Preference preference = findPreference(getString(R.string.order_types));
        if (preference != null) {
            SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
            List labels = new ArrayList();
            if (getPrefBoolean(preferences, R.string.quantity_key, false)) {
                labels.add(getString(com.solnofen.fxtrade.core.model.R.string.units));
            }
            if (getPrefBoolean(preferences, R.string.take_profit_key, false)) {
                labels.add(getString(com.solnofen.fxtrade.core.model.R.string.take_profit));
            }
            if (getPrefBoolean(preferences, R.string.stop_loss_key, false)) {
                labels.add(getString(isLimitedRisk()?com.solnofen.fxtrade.core.model.R.string.guaranteed_stop_loss:com.solnofen.fxtrade.core.model.R.string.stop_loss));
            }
            if (getPrefBoolean(preferences, R.string.trailing_stop_loss_key, false)) {
                labels.add(getString(com.solnofen.fxtrade.core.model.R.string.trailing_stop));
            }
            if (getPrefBoolean(preferences, R.string.order_bounds_key, false)) {
                labels.add(getString(com.solnofen.fxtrade.core.model.R.string.bounds));
            }
            String summary = "";
            if (labels.size() == 0) {
                summary = getString(com.solnofen.fxtrade.core.model.R.string.none);
            } else {
                Iterator itr = labels.iterator();
                while (itr.hasNext()) {
                    String label = (String) itr.next();
                    // The separator goes in only before the second and later labels, so there is
                    // never a leading or trailing comma.
                    if (summary.length() > 0) {
                        summary = summary + ", ";
                    }
                    summary = summary + label;
                }
            }
            preference.setSummary(summary);
        }
    }

    /**
     * The three updates are independent; this runs once from onCreate and again on every
     * preference change.
     */
    public final void updateSummaries() {
        updateAlignmentSummary();
        updateOrderTypesSummary();
        updateLanguageSummary();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        try {
            updateSummaries();
        } catch (Exception e) {
            Logger.e(e, "onSharedPreferenceChanged exception");
        }
    }

    /**
     * Resets the count so that the new limit is counted from zero for the new listener.
     */
    public void setBuildTapListener(BuildTapListener listener, int limit) {
        pressCount = 0;
        buildListener = listener;
        pressLimit = limit;
    }

    /**
     * The chart-trading handler only logs analytics and returns false, so the checkbox still
     * toggles and saves itself as usual. Hide-empty-candles is kept in UserSettingsManager rather
     * than in these preferences: its checkbox is seeded from the current value, and each click
     * inverts that value and sets the checkbox to match.
     */
    public final void setupChartTrading() {
        Preference preference = findPreference(getString(R.string.chart_trading_key));
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Analytics.getInstance().logSettingChanged("Chart Trading from Rates List", ((CheckBoxPreference) preference).isChecked());
                    return false;
                }
            });
        }
        final UserSettingsManager userSettings = MainApplication.instance.getUserSettings();
        setHideEmptyCandlesChecked(userSettings.getHideEmptyCandles().getValue());
        ((CheckBoxPreferencePlaceholder) findPreference(getString(R.string.hide_empty_candles_key))).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When the setting object is missing, the click is reported as unhandled and
                // nothing changes.
                if (userSettings.getHideEmptyCandles() != null) {
                    boolean hideEmptyCandles = !userSettings.getHideEmptyCandles().getValue();
                    userSettings.getHideEmptyCandles().setValue(hideEmptyCandles);
                    ((CheckBoxPreferencePlaceholder) findPreference(getString(R.string.hide_empty_candles_key))).setCheckedState(hideEmptyCandles);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Opens the system notification settings for this app. Any exception raised while building or
     * starting the intent is logged, and the click always returns false.
     */
    public final void setupNotifications() {
        findPreference(getString(R.string.notifications_settings_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent intent = new Intent();
                    // Above API 25 the package goes in the platform's APP_PACKAGE extra; older
                    // releases take the app_package and app_uid extras instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
                    } else {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", getActivity().getPackageName());
                        intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    }
                    startActivityForResult(intent, getRequestCode());
                } catch (Exception e) {
                    Logger.e(e, "Caught exception opening the System Notification Settings");
                }
                return false;
            }
        });
    }

    /**
     * Always removes the tutorials entry. When support code is available, a click opens the
     * "SupportCode" React screen with the active account's id in its launch options. Otherwise the
     * support-code entry is removed, and then the whole help category as well.
     */
    public final void setupSupportCode() {
        PreferenceCategory preferenceCategory = findPreference(getString(R.string.help_category_key));
        preferenceCategory.removePreference(findPreference(getString(R.string.tutorials_key)));
        if (MainApplication.instance.isSupportCodeAvailable()) {
            findPreference(getString(R.string.support_code_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int parentId = Util.getParentId(getView());
                    // A negative parent id leaves the click unhandled and opens nothing.
                    if (parentId < 0) {
                        return false;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("accountID", MainApplication.instance.getActiveAccount().accountId());
                    ReactFragment fragment = new ReactFragment.Builder("SupportCode").setTitle(getString(com.solnofen.fxtrade.core.model.R.string.support_code)).setLaunchOptions(bundle).build();
                    // Tablets show the screen in the activity's slot under its back-stack tag;
                    // phones hand it to onDrawingSelected along with the parent id.
                    if (tabletLayout) {
                        ((TabletImageViewActivity) imageActivity).showFragmentInSlot(fragment.getBackStackTag(), fragment);
                    } else {
                        imageActivity.onDrawingSelected(fragment, parentId);
                    }
                    return true;
                }
            });
        } else {
            preferenceCategory.removePreference(findPreference(getString(R.string.support_code_key)));
        }
        if (!MainApplication.instance.isSupportCodeAvailable()) {
            getPreferenceScreen().removePreference(preferenceCategory);
        }
    }

    /**
     * Seeds the checkbox as the inverse of the analytics opt-out. On a click, the checkbox state
     * at that moment selects the value to save: checked saves the dev_analytics_toggle_off string,
     * unchecked saves dev_analytics_toggle_on. The activity is then notified, and returning false
     * keeps the default checkbox handling.
     */
    public final void setupAnalyticsToggle()
    {
        Preference preference = findPreference(getString(R.string.dev_analytics_toggle_key));
        if (preference != null)
        {
            boolean isEnabled = !AnalyticsConsent.isOptedOut(this.getContext());
            ((CheckBoxPreference) preference).setChecked(isEnabled);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String toggle =((CheckBoxPreference) preference).isChecked() ? getString(R.string.dev_analytics_toggle_off) : getString(R.string.dev_analytics_toggle_on);
                    AnalyticsConsent.save(requireContext(), toggle);
                    ((ImageViewActivity)getActivity()).onAnalyticsSettingChanged();
                    return false;
                }
            });
        }
    }

    public final void setupFeedbackEntry() {
        // Wires the order-types entry to open TradeDefaultsFragment with returnToDialog=true and
        // the checkbox_updateAlways id, logging that the trade defaults were opened before
        // navigating.
        findPreference(getString(R.string.order_types)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                int parentId = Util.getParentId(getView());
                if (parentId < 0) {
                    return false;
                }
                Analytics.getInstance().logTradeDefaultsOpened();
                TradeDefaultsFragment tradeDefaultsFragment = new TradeDefaultsFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("returnToDialog", true);
                bundle.putInt("id", R.id.checkbox_updateAlways);
                tradeDefaultsFragment.setArguments(bundle);
                if (tabletLayout) {
                    ((TabletImageViewActivity) imageActivity).showFragmentInSlot(tradeDefaultsFragment.getBackStackTag(), tradeDefaultsFragment);
                } else {
                    imageActivity.onDrawingSelected(tradeDefaultsFragment, parentId);
                }
                return true;
            }
        });
    }

    /**
     * Checking tap-and-hold shows an explanation dialog: Cancel unchecks it again, and Allow just
     * dismisses. Unchecking confirmations shows a dialog whose Allow sets it unchecked and whose
     * Cancel only dismisses. For OC-division accounts both explanations have the user-guide text
     * appended after a blank line. Each dialog is stored in the dialog field for onDestroy, and
     * both handlers return true.
     */
    public final void setupTradeConfirmations() {
        final CheckBoxPreference tapAndHoldPreference = findPreference(getString(R.string.tap_and_hold_trade_key));
        final CheckBoxPreference confirmationPreference = findPreference(getString(R.string.confirmation_key));
        if (tapAndHoldPreference != null) {
            tapAndHoldPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String explanation = getString(com.solnofen.fxtrade.core.model.R.string.tap_hold_trade_explanation);
                    if (MainApplication.instance.getActiveAccount().getDivision() == Division.OC) {
                        explanation = explanation + "\n\n" + getString(com.solnofen.fxtrade.core.model.R.string.forex_transaction_data_user_guide);
                    }
                    if (tapAndHoldPreference.isChecked()) {
                        SettingsFragment.this.dialog = new ConfirmationDialog(getString(com.solnofen.fxtrade.core.model.R.string.one_tap_and_hold_trading), explanation, getString(com.solnofen.fxtrade.core.model.R.string.allow), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, getString(com.solnofen.fxtrade.core.model.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                tapAndHoldPreference.setChecked(false);
                            }
                        }, false);
                        SettingsFragment.this.dialog.show(SettingsFragment.this.getChildFragmentManager(), getString(com.solnofen.fxtrade.core.model.R.string.one_tap_and_hold_trading));
                    }
                    return true;
                }
            });
        }
        if (confirmationPreference != null) {
            confirmationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String explanation = getString(com.solnofen.fxtrade.core.model.R.string.confirmation_explanation);
                    if (MainApplication.instance.getActiveAccount().getDivision() == Division.OC) {
                        explanation = explanation + "\n\n" + getString(com.solnofen.fxtrade.core.model.R.string.forex_transaction_data_user_guide);
                    }
                    if (!confirmationPreference.isChecked()) {
                        SettingsFragment.this.dialog = new ConfirmationDialog(getString(com.solnofen.fxtrade.core.model.R.string.confirm_disable), explanation, getString(com.solnofen.fxtrade.core.model.R.string.allow), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        confirmationPreference.setChecked(false);
                                    }
                                }, getString(com.solnofen.fxtrade.core.model.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, false);
                        SettingsFragment.this.dialog.show(SettingsFragment.this.getChildFragmentManager(), getString(com.solnofen.fxtrade.core.model.R.string.confirm_disable));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Fills the app and RN version summaries with fixed strings and the build-number summary from
     * BuildInfo; each entry is optional and skipped when absent.
     */
    public final void setupVersionInfo() {
        Preference appVersion = findPreference(getString(R.string.appver));
        if (appVersion != null) {
            appVersion.setSummary("5.6.23208");
        }
        Preference rnVersion = findPreference(getString(R.string.icverion));
        if (rnVersion != null) {
            rnVersion.setTitle("RN " + getString(com.solnofen.fxtrade.core.model.R.string.version));
            rnVersion.setSummary("7.71.0");
        }
        Preference buildNumber = findPreference(getString(R.string.build_number_key));
        if (buildNumber != null) {
            buildNumber.setSummary(BuildInfo.getBuildNumber());
            // Counts taps on the build number and notifies the listener once the limit is reached.
            buildNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The equality test fires only on the exact limit. With a limit of 10, the
                    // toast and onUnlocked happen on the tenth tap, and later taps do nothing
                    // until onResume or setBuildTapListener resets the count.
                    pressCount++;
                    if (pressCount == pressLimit) {
                        Toast.makeText(getActivity(), "Pressed Build " + pressLimit + " times", Toast.LENGTH_LONG).show();
                        if (buildListener != null) {
                            buildListener.onUnlocked("Build");
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Besides the toolbar, this is also what onBackPressedFragment returns.
     */
    public final boolean popTabletBackStack() {
        // On tablets, back hides the accounts panel and closes the settings. On phones it returns
        // false so default back handling runs.
        if (tabletLayout) {
            ((TabletImageViewActivity) getActivity()).hideAccountsPanelInner();
            return super.onBackPressedFragment();
        }
        return false;
    }

    /**
     * Uses setCheckedState on the placeholder checkbox; it is called from settingObserver and from
     * setupChartTrading.
     */
    public final void setHideEmptyCandlesChecked(boolean checked) {
        ((CheckBoxPreferencePlaceholder) findPreference(getString(R.string.hide_empty_candles_key))).setCheckedState(checked);
    }
    /**
     * Set in onCreateView; the click handlers cast it to TabletImageViewActivity when tabletLayout
     * is true.
     */
    public ImageViewActivity imageActivity;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Adds a nested container inside the list container, adds the toolbar on tablets only, and
        // clears the list divider.
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        imageActivity = (ImageViewActivity) getActivity();
        tabletLayout = getResources().getBoolean(R.bool.tablet_layout);
        // The Settings tab's container (TabDefinition.SETTINGS) over the list: the screens it opens cover it.
        FrameLayout tabContainer = new FrameLayout(requireContext());
        // Child screens are placed into this id.
        tabContainer.setId(R.id.nested_fragment_container);
        ((ViewGroup) view.findViewById(android.R.id.list_container)).addView(tabContainer);
        if (tabletLayout) {
            addToolbar((ViewGroup) view);
        }
        setDivider(null);
        return view;
    }

    /**
     * Inserted at index 0 so it sits above the list, full width and as tall as the toolbar
     * dimension. Its back action goes through handleBackPressed to popTabletBackStack, which is
     * reached only on tablets.
     */
    public final void addToolbar(ViewGroup viewGroup) {
        CustomToolbar customToolbar = new CustomToolbar(getContext());
        // The height comes from the toolbar dimension.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        customToolbar.setBackground(ThemeColors.getDrawable(getContext(), R.attr.fxt_backgroundPageColor));
        customToolbar.setClickable(true);
        customToolbar.setFocusable(true);
        customToolbar.setLayoutParams(layoutParams);
        customToolbar.setTitle(com.solnofen.fxtrade.core.model.R.string.settings);
        customToolbar.setListener(this::handleBackPressed );
        viewGroup.addView(customToolbar, 0);
    }

    @Override
    public void onDestroy() {
        // getDialog can be null for a dialog fragment that has no dialog, so it is checked before
        // isShowing.
        super.onDestroy();
        ConfirmationDialog current = this.dialog;
        if (current != null && current.getDialog() != null && this.dialog.getDialog().isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting the count on every resume means the taps must all come within one visible
        // session.
        pressCount = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The change listener and settingObserver are active only between onStart and onStop, so
        // changes made while the fragment is stopped trigger neither callback.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        MainApplication.instance.getUserSettings().getHideEmptyCandles().addObserver(settingObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart so that neither callback outlives the started state.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        MainApplication.instance.getUserSettings().getHideEmptyCandles().deleteObserver(settingObserver);
    }
}
