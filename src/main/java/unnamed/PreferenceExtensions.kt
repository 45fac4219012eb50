package unnamed

import android.content.SharedPreferences

/** Writes one value (null removes the key). */
fun SharedPreferences.setPreference(key: String, value: String?) {
    edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
}

/** Writes one boolean value. */
fun SharedPreferences.putValue(key: String, value: Boolean) {
    edit().putBoolean(key, value).apply()
}

/** Writes one int value. */
fun SharedPreferences.putInt(key: String, value: Int) {
    edit().putInt(key, value).apply()
}
