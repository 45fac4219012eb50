package unnamed;

/**
 * Title, message and button text of a scan dialog.
 */
public class DialogConfig {
    public final String title;
    public final String message;
    public final String positiveButton;

    public DialogConfig(String title, String message, String positiveButton) {
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
    }
}
