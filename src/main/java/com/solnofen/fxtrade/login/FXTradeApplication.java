/*
 * Supplies the login library with the app's brand: a fixed list of two platforms, a live one and a
 * practice one, and the login screen class to open. setSelectedPlatform stores the chosen list
 * position as the active platform index in the shared config, so that position indexes this same
 * list.
 */
package com.solnofen.fxtrade.login;

import android.content.Context;

import com.solnofen.fxtrade.lib.config.Platform;
import com.solnofen.fxtrade.login.lib.Brand;
import com.solnofen.fxtrade.login.lib.common.KeyValueEntry;
import com.solnofen.fxtrade.login.lib.common.LoginTradeApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TradeApplication's sign-in side: the login library's state with the app's brand, a live and a practice
 * platform (index 0 is live, as TradeApplication.updatePreferencesFromLogin reads it).
 */
public class FXTradeApplication extends LoginTradeApplication {

    public FXTradeApplication(Context context, LoginApplicationInterface loginView) {
        super(context, loginView);
    }

    @Override
    protected Brand getBrand(Context context) {
        return new Brand() {
            // Built once for each Brand. Both platforms are public and have news, and only the
            // practice one is marked as a game.
            private final List<Platform> platforms = Arrays.asList(
                    new Platform.Builder("fxTrade", "https://hub.trading.example").isPublic(true).hasNews(true).build(),
                    new Platform.Builder("fxTrade Practice", "https://hub-practice.trading.example").isPublic(true).hasNews(true).isGame(true).build());

            @Override
            public Platform getPlatform(int index) {
                // An index other than 0 or 1 throws IndexOutOfBoundsException.
                return platforms.get(index);
            }

            @Override
            public List<Platform> getPlatforms(boolean demo) {
                // Both platforms are returned whatever demo is, in a copy, so a caller that
                // changes the list leaves this one unchanged.
                return new ArrayList<>(platforms);
            }

            @Override
            public Platform getDemoPlatform() {
                // The demo platform is position 1, the practice entry.
                return platforms.get(1);
            }

            @Override
            public KeyValueEntry[] getLoginEntries(boolean requiresSecurityCode) {
                // No extra login fields are asked for, whether or not a security code is required.
                return new KeyValueEntry[0];
            }

            @Override
            public Class<?> getLoginActivityClass() {
                return PlatformSelectActivity.class;
            }

            @Override
            public int getSystemInfoPlatformIndex() {
                return 0;
            }

            @Override
            public String getWebstatsPath() {
                // The stats path sits under the live platform's URL.
                return platforms.get(0).URL + "/stats/";
            }

            @Override
            public String getApiKey() {
                return "";
            }
        };
    }

    @Override
    public void setSelectedPlatform(int selectedPosition) {
        config.setActivePlatformIndex(selectedPosition);
    }
}
