package com.solnofen.fxtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J21: signed in from the start on a practice account, the phone screen's More tab lists the menu as
 * NavigationOverflowFragment filters it; Help opens the help page at the URL the app builds (on this
 * machine), and the economic calendar opens in the tab's drawer container.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @Test
    public void theMoreTabListsItsEntriesAndOpensThem() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);

        int more = phone.pagerAdapter.findTabDefinitionIndex(com.solnofen.fxtrade.core.model.R.string.more_button);
        phone.tabLayout.getTabAt(more).select();
        ServerCalls.waitUntil(() -> phone.pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.more_button) != null
                && phone.pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.more_button).getView() != null, 15000);
        NavigationOverflowFragment overflow = (NavigationOverflowFragment)
                phone.pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.more_button);

        // Practice account: no technical analysis (live only), no position calculator, no user
        // agreement (live OC only), no developer menu (locked).
        ListView list = overflow.getView().findViewById(R.id.more_list);
        ListAdapter adapter = list.getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        assertEquals(Arrays.asList((long) R.id.settings, (long) R.id.price_alerts, (long) R.id.economic_calendar,
                (long) R.id.fund_deposits, (long) R.id.fund_withdrawals, (long) R.id.fund_transfers,
                (long) R.id.help, (long) R.id.website, (long) R.id.logout), ids);

        tap(list, ids.indexOf((long) R.id.help));
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(standIn.server.baseUrl() + "/help", help.getDataString());

        tap(list, ids.indexOf((long) R.id.economic_calendar));
        Fragment shown = overflow.getChildFragmentManager().findFragmentById(R.id.drawer_container);
        assertTrue(String.valueOf(shown), shown instanceof EconomicCalendarFragment);
    }

    private static void tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
