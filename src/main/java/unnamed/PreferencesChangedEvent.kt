package unnamed

import android.content.SharedPreferences

/** Posted on the event bus when a preference changes: the preferences and the changed key. */
class PreferencesChangedEvent(val preferences: SharedPreferences, val key: String)
