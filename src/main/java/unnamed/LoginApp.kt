package unnamed

/** The sign-in side of the application: its configuration. */
class LoginApp(val config: AppConfig)
