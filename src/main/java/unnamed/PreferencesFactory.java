/*
 * Static factory that builds AppPreferences.Settings from the cached settings set and value
 * provider passed in.
 */
package unnamed;

import java.util.Set;

public final class PreferencesFactory implements Provider2<AppPreferences.Settings> {

    public static AppPreferences.Settings create(Set<String> cachedSettings, ValueProvider sharedPreferencesProvider) {
        return new AppPreferences.Settings(cachedSettings, sharedPreferencesProvider);
    }

}
