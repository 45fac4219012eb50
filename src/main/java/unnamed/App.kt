package unnamed

/**
 * What the launcher asks of the application when a notification or shortcut names an account or a
 * screen (MainApplication implements it).
 */
interface App {
    fun accountSwitcher(): AccountSwitcher

    /** Remembers the screen (function) to open once the main screen is up. */
    fun selectFunction(function: String)
}
