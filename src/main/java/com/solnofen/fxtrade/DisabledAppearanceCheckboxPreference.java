package com.solnofen.fxtrade;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * A check box that can look disabled while it still takes taps, so a tap can tell why the option
 * is unavailable (SettingsPanelFragment's news provider). While it looks disabled a tap does not
 * change it.
 */
public class DisabledAppearanceCheckboxPreference extends CheckBoxPreference {
    private boolean mEnabledAppearance = true;

    public DisabledAppearanceCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledAppearance(boolean enabled) {
        mEnabledAppearance = enabled;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setAlpha(mEnabledAppearance ? 1f : 0.4f);
    }

    @Override
    protected void onClick() {
        if (mEnabledAppearance) {
            super.onClick();
        }
    }
}
