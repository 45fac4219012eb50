package unnamed

import android.content.Context

/** True when this context is in night (dark) mode. */
fun Context.isDarkTheme(): Boolean = ThemeChecker.isDark(this)
