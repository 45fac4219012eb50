package unnamed

/** The signed-in session, injected into the sign-in screen. */
class AppSession
