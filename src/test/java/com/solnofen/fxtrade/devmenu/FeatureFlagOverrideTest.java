package com.solnofen.fxtrade.devmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.state.ToggleableState;
import androidx.compose.ui.text.AnnotatedString;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.NavigationOverflowFragment;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.ui.fragments.moreFragments.DeveloperMenuFragment;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApplicationComponent;
import unnamed.RemoteFeatureConfigRepository;
import com.solnofen.fxtrade.TabDefinition;

/**
 * J18 from the start: signed in, the More tab's developer menu row opens the developer menu (its
 * Compose screens); its Feature Flag button opens the flags; a flag's checkbox tapped is kept (read
 * back by a new repository over the app's preferences, as after a restart).
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureFlagOverrideTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /** The Compose screen's merged semantics (what accessibility services see), once its frames have run. */
    private static SemanticsNode semantics(View composeView) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((ViewRootForTest) ((ViewGroup) composeView).getChildAt(0)).getSemanticsOwner().getRootSemanticsNode();
    }

    private static String text(SemanticsNode node) {
        List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        return text == null || text.isEmpty() ? null : text.get(0).getText();
    }

    private static SemanticsNode find(SemanticsNode node, Predicate<SemanticsNode> match) {
        if (match.test(node)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The node after this one among its parent's children (a field after its label). */
    private static SemanticsNode next(SemanticsNode node) {
        List<SemanticsNode> siblings = node.getParent().getChildren();
        int at = 0;
        while (siblings.get(at).getId() != node.getId()) {
            at++;
        }
        return siblings.get(at + 1);
    }

    private static void tap(SemanticsNode node) {
        node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
    }

    /** The More tab's developer menu, opened on its "Feature Flag" list. */
    private View featureFlagList() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        screen.viewPager.setCurrentItem(TabDefinition.MORE_BUTTON.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationOverflowFragment) screen.pagerAdapter.getCurrentFragment()).onMenuItemSelected(R.id.developer_menu);
        shadowOf(Looper.getMainLooper()).idle();
        View menu = screen.getSupportFragmentManager().findFragmentByTag(DeveloperMenuFragment.class.getSimpleName()).requireView();
        tap(find(semantics(menu), n -> "Feature Flag".equals(text(n)) && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())));
        return menu;
    }

    @Test
    public void flagToggledInTheDeveloperMenuIsKept() throws Exception {
        View menu = featureFlagList();
        // The first flag listed: its checkbox and, beside it, the flag's name.
        SemanticsNode box = find(semantics(menu), n -> n.getConfig().contains(SemanticsProperties.INSTANCE.getToggleableState()));
        List<SemanticsNode> row = box.getParent().getChildren();
        int at = 0;
        while (row.get(at).getId() != box.getId()) {
            at++;
        }
        String flag = text(row.get(at + 1));
        boolean wasOn = box.getConfig().get(SemanticsProperties.INSTANCE.getToggleableState()) == ToggleableState.On;
        tap(box);
        shadowOf(Looper.getMainLooper()).idle();

        ApplicationComponent component = MainApplication.instance.getApplicationComponent();
        RemoteFeatureConfigRepository afterRestart = new RemoteFeatureConfigRepository(
                component.sharedPreferences(), component.remoteConfigProvider(), component.userViewModel(), component.objectMapper());
        afterRestart.loadOverrides();
        assertEquals(flag, !wasOn, !afterRestart.getFeatureConfig(flag).getEnabledPlatforms().isEmpty());
    }

    @Test
    public void aCommaTypedAfterADivisionStaysForTheNextOne() throws Exception {
        View menu = featureFlagList();

        // The first flag's name, beside its checkbox, opens its fields; "OC" typed into Divisions, then the comma before a second one.
        tap(next(find(semantics(menu), n -> n.getConfig().contains(SemanticsProperties.INSTANCE.getToggleableState()))));
        Predicate<SemanticsNode> divisions = n -> "Divisions".equals(text(n));
        for (String typed : new String[]{"OC", "OC,"}) {
            next(find(semantics(menu), divisions)).getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction()
                    .invoke(new AnnotatedString(typed, List.of(), List.of()));
        }
        assertEquals("OC,", next(find(semantics(menu), divisions)).getConfig().get(SemanticsProperties.INSTANCE.getEditableText()).getText());
    }
}
