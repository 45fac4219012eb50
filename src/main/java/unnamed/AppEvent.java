package unnamed;

/**
 * Posted on the application's event bus once the sign-in has loaded the accounts.
 */
public class AppEvent {
    public final long time = System.currentTimeMillis();
}
