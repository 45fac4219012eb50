package unnamed;

/**
 * A screen that listens to the host's dialogs (funding, FAQ); the host keeps a list of them.
 */
public interface DialogListener {
}
