/*
 * Holds five fixed colour schemes, built once from ThemeSchemes when the object is first used.
 * Every getter call returns that same stored instance.
 */
package unnamed

object QuoteThemes {
    private val fallbackTheme: ColorScheme
    private val defaultTheme: ColorScheme
    private val darkTheme: ColorScheme
    private val highContrastTheme: ColorScheme
    private val dynamicTheme: ColorScheme

    /**
     * All five schemes are built here at once, even if a caller only ever asks for one of them.
     */
    init {
        defaultTheme = ThemeSchemes.defaultScheme()
        darkTheme = ThemeSchemes.darkScheme()
        highContrastTheme = ThemeSchemes.highContrastScheme()
        dynamicTheme = ThemeSchemes.dynamicScheme()
        fallbackTheme = ThemeSchemes.fallbackScheme()
    }

    fun getFallbackTheme(): ColorScheme {
        return fallbackTheme
    }

    fun getDefaultTheme(): ColorScheme {
        return defaultTheme
    }

    fun getDynamicTheme(): ColorScheme {
        return dynamicTheme
    }

    fun getHighContrastTheme(): ColorScheme {
        return highContrastTheme
    }

    fun getDarkTheme(): ColorScheme {
        return darkTheme
    }
}
