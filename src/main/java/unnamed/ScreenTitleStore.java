package unnamed;

/**
 * The title of the screen on top, as the React Native screens set it.
 */
public final class ScreenTitleStore {
    private static volatile String title;

    private ScreenTitleStore() {
    }

    public static void setTitle(String value) {
        title = value;
    }

    public static String getTitle() {
        return title;
    }
}
