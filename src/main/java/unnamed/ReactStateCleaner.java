package unnamed;

/**
 * Clears React Native state on sign-out (held by MainApplication).
 */
public class ReactStateCleaner {
}
