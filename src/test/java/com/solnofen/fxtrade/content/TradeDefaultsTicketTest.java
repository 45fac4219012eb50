package com.solnofen.fxtrade.content;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;

import com.solnofen.fxtrade.OpenTradeFragment;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.SettingsFragment;
import com.solnofen.fxtrade.TabDefinition;
import com.solnofen.fxtrade.TradeDefaultsFragment;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15 and J4 from the start: signed in, "Order types" on the Settings tab opens the trade defaults
 * screen in the tab; a default order size set there (on, 1500 units) is what the New order tab's
 * ticket shows in its units field.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeDefaultsTicketTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @Test
    public void aDefaultOrderSizeSetOnTheSettingsTabPrefillsTheTicket() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        screen.viewPager.setCurrentItem(TabDefinition.SETTINGS.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) screen.pagerAdapter.getCurrentFragment();
        settings.findPreference(settings.getString(R.string.order_types)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TradeDefaultsFragment defaults = (TradeDefaultsFragment) settings.getChildFragmentManager()
                .findFragmentById(R.id.nested_fragment_container);

        CheckBoxPreference enabled = defaults.findPreference(settings.getString(R.string.pref_key_order_size_enabled));
        enabled.performClick();
        // As the value's dialog does on OK.
        EditTextPreference size = defaults.findPreference(settings.getString(R.string.pref_key_order_size_value));
        size.setText("1500");
        shadowOf(Looper.getMainLooper()).idle();

        screen.viewPager.setCurrentItem(TabDefinition.NEW_ORDER.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        OpenTradeFragment ticket = (OpenTradeFragment) screen.pagerAdapter.getCurrentFragment();
        EditText units = ticket.requireView().findViewById(R.id.units_edit_text);
        ServerCalls.waitUntil(() -> "1500".equals(units.getText().toString()), 15000);
    }
}
