package unnamed;

/**
 * The application that owns the application-wide component, from which each activity's component is made.
 */
public interface ComponentManagerOwner {
    ApplicationComponent getApplicationComponent();
}
