/*
 * Keeps each trade-default setting's summary in step with its stored value. onResume fills in
 * every summary, while a shared-preferences listener, registered in onCreateView and removed in
 * onDestroyView, refreshes just the preference whose key changed. Both paths go through
 * updatePreference, which formats list entries and number text. The dismiss button and the back
 * key share onBackPressedFragment, which on tablets puts the settings panel back into the account
 * panel.
 */
package com.solnofen.fxtrade;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;

public class TradeDefaultsSettingsFragment extends BackPressedPreferenceFragment implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * The decimal separator of the current locale.
   */
  private final char mDecimal = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Load the preferences from an XML resource
    addPreferencesFromResource(R.xml.trade_defaults);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    rootView.setBackgroundColor(getResources().getColor(R.color.content_background));

    // Listen for preference changes so we can change the elements summary to represent the value.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Find the dismiss button and display it.
    View dismiss = getActivity().findViewById(R.id.settings_dismiss);
    // The dismiss button is looked up in the activity, so the null check covers layouts that lack
    // it.
    if (dismiss != null) {
      dismiss.setVisibility(View.VISIBLE);
      dismiss.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }

    // Setup the initial values
    for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
      Preference preference = getPreferenceScreen().getPreference(i);
      // Only one level of grouping is walked; a group nested inside a group gets its own
      // preferences passed to updatePreference rather than opened.
      if (preference instanceof PreferenceGroup) {
        PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
        for (int j = 0; j < preferenceGroup.getPreferenceCount(); j++) {
          updatePreference(preferenceGroup.getPreference(j));
        }
      } else {
        updatePreference(preference);
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // A key not on this screen gives a null preference, which matches neither type in
    // updatePreference and so changes nothing.
    Preference preference = findPreference(key);
    updatePreference(preference);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Cleanup
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public boolean onBackPressedFragment() {
    // Returning true tells the caller that back was handled by swapping panels; on phones false
    // leaves the back press to the caller, so dismiss does nothing there.
    if (getResources().getBoolean(R.bool.is_tablet)) {
      FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
      fragmentTransaction.replace(R.id.account_panel_content, new SettingsPanelFragment(),
              SettingsPanelFragment.class.getSimpleName());
      fragmentTransaction.commit();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Dismiss the fragment.
   */
  private boolean dismiss() {
    return onBackPressedFragment();
  }

  /**
   * Update the summary of the preference to show its value.
   * @param preference The preference to update.
   */
  private void updatePreference(Preference preference) {
    if (preference instanceof ListPreference) {
      ListPreference listPreference = (ListPreference) preference;
      CharSequence entry = listPreference.getEntry();
      // A stored value that matches no entry yields null, and the old summary stays.
      if (entry != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          // Escape percent signs so the summary is not read as a format string.
          preference.setSummary(entry.toString().replace("%", "%%"));
        } else {
          preference.setSummary(entry);
        }
      }
    } else if (preference instanceof EditTextPreference) {
      EditTextPreference editTextPreference = (EditTextPreference) preference;
      String number = editTextPreference.getText();
      // Only the shown summary is localized, not the stored text: with a comma separator, "1.5" is
      // displayed as "1,5".
      if (mDecimal != '.') {
        number = number.replace('.', mDecimal);
      }
      preference.setSummary(number);
    }
  }
}
