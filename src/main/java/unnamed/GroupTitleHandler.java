package unnamed;

/**
 * The notification group title that opened the app, kept for the screen that shows the group.
 */
public final class GroupTitleHandler {
    private static volatile String groupTitle;

    private GroupTitleHandler() {
    }

    public static void setGroupTitle(String value) {
        groupTitle = value;
    }

    public static String getGroupTitle() {
        return groupTitle;
    }
}
