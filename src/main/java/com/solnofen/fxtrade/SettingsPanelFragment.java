/*
 * Builds the settings screen from the preferences XML and attaches click handlers to its entries.
 * Contact opens a feedback request. The news provider entry looks disabled and explains why unless
 * the application is a trade platform. Version and build summaries are filled in, and repeated
 * build clicks can fire an unlock listener. Trade defaults opens a nested fragment. Dismissing, by
 * back press or by tapping the settings_dismiss area, only acts on tablets, where the account
 * panel content is replaced with AccountPanelFragment. The host activity must be an
 * ImageViewActivity whose application is a TradeApplication.
 */
package com.solnofen.fxtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.preference.Preference;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class SettingsPanelFragment extends BackPressedPreferenceFragment {
    private Resources mResources; 
    private ImageViewActivity mImageViewActivity;
    private OnUnlockListener mUnlockListener = null;
    /**
     * Build-entry click count; reset on each resume and on each setUnlockListener call.
     */
    private int mNumBuildClicks = 0;
    /**
     * Threshold checked for equality: with 10, the tenth click toasts and notifies the listener,
     * while later clicks do nothing until the count is reset.
     */
    private int mClicksToUnlock = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(getResources()
                .getColor(R.color.content_background));
        // Kept for the contact and trade-defaults handlers, which run only after the view exists.
        mImageViewActivity =  (ImageViewActivity) getActivity();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unlock clicks must therefore all happen within one resumed session.
        mNumBuildClicks = 0;
        // Set up the dismiss touch area
        final View dismissLayout = getActivity().findViewById(
                R.id.settings_dismiss);
        // Only layouts that contain the dismiss area get the tap-to-dismiss behaviour.
        if (dismissLayout != null) {
            dismissLayout.setVisibility(View.VISIBLE);
            dismissLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }


    @Override
    public boolean onBackPressedFragment() {
        // True only on tablets, where dismiss swaps the panel content; otherwise false.
        return dismiss();
    }

    private boolean dismiss() {
        boolean didDismiss = false;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // Tablet
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.account_panel_content,
                    new AccountPanelFragment(),
                    AccountPanelFragment.class.getSimpleName());
            transaction.commit();
            didDismiss = true;
        }
        return didDismiss;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResources = getResources();
		addPreferencesFromResource(R.xml.preferences);
		
        // Setup the news sources listener
		setupNewsSources();
		setupContactUs();
		setupVersionInfo();
		setupTradeDefaults();
	}

	/**
	 * Setup up the Contact Us option. If it is pressed, bring up a feedback
	 * email.
	 */
	private void setupContactUs() {
		// Used without a null check, so the preferences XML must define this key.
		Preference contactPreference = findPreference(mResources
				.getString(R.string.pref_key_contact_us));
		contactPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Util.requestFeedback(mImageViewActivity);
				return true;
			}
		});
	}

	/**
	 * Disable the settings/news sources option.
	 */
	private void setupNewsSources() {
		// You can only unlock the 4cast implementation if the
		// Preference object says it is a trade platform.
		boolean isUnlockable = ((TradeApplication) getActivity()
				.getApplication()).getPreferences().isTradePlatform();
		// findPreference's result is assigned straight to the checkbox subtype, so the entry under
		// this key must be that type.
		DisabledAppearanceCheckboxPreference pref = findPreference(mResources
				.getString(R.string.pref_key_fourcast_provider));
        pref.setEnabledAppearance(isUnlockable);

        // Display a message if it is not a trade platform.
        if (!isUnlockable) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A cancelable dialog whose single OK button just closes it.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.fourcast_ltd)
                            .setMessage(R.string.news_4cast_trade_only)
                            .setNegativeButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface
                                                                    dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setCancelable(true)
                            .show();
                    // You can't click it. It is disabled.
                    return false;
                }
            });
		}
	}

    /**
     * Restarting the count means the new threshold is counted from zero.
     */
    void setUnlockListener(OnUnlockListener listener, int numClicksToUnlock) {
        mNumBuildClicks = 0;
        mUnlockListener = listener;
        mClicksToUnlock = numClicksToUnlock;
    }

    private void setupVersionInfo() {
		Preference versionPreference = findPreference(mResources
				.getString(R.string.pref_key_version));
		if (versionPreference != null) {
			versionPreference.setSummary("5.1.9");
		}
		// The build entry is optional; the click counter is attached only when it exists.
		versionPreference = findPreference(mResources
				.getString(R.string.pref_key_build));
		if (versionPreference != null) {
			versionPreference.setSummary(Integer.toString(2036519));
            versionPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            mNumBuildClicks++;

                            // Equality rather than at-least means the listener fires once per
                            // count cycle.
                            if (mNumBuildClicks == mClicksToUnlock) {
                                Toast.makeText(getActivity(),
                                        "Pressed Build " + mClicksToUnlock + " times", Toast.LENGTH_LONG)
                                        .show();
                                if (mUnlockListener != null) {
                                    mUnlockListener.onUnlock("Build");
                                }
                            }
                            return true;
                        }

                    });
        }
	}
	
	private void setupTradeDefaults() {
		Preference preference = findPreference(mResources
				.getString(R.string.pref_key_trade_defaults));
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@SuppressWarnings("unused")
			@Override
			public boolean onPreferenceClick(Preference clickedPreference) {
				boolean result = false;
				// A negative container id means there is nowhere to push the fragment. The click
				// then returns false and nothing is tracked or shown.
				final int containerId = Util.getParentId(getView());
				if (containerId >= 0) {
				    // Track the event
				    ((TradeApplication) mImageViewActivity.getApplication()).track(
				            getString(R.string.track_show_trade_defaults));

					TradeDefaultsSettingsFragment frag = new TradeDefaultsSettingsFragment();
					// On tablets the fragment goes into a slot keyed by its back-stack tag, which
					// needs a TabletImageViewActivity host. Elsewhere it is pushed into the parent
					// container.
					if (getResources().getBoolean(R.bool.is_tablet)) {
						((TabletImageViewActivity) mImageViewActivity).showFragmentInSlot(frag.getBackStackTag(), frag);
					} else {
						mImageViewActivity.pushNestedFragment(frag,
								containerId);
					}
					result = true;
                }
				return result;
			}

		});
	}
}
