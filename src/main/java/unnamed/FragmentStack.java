package unnamed;

/**
 * The saved fragment stack of one screen, kept by MainApplication under the screen's key
 * (getFragmentCache).
 */
public class FragmentStack {
}
