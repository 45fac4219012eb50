package unnamed;

/**
 * The application as the activities' injection sees it: owner of the application-wide component.
 */
public interface ComponentApplication extends ComponentManagerOwner {
}
