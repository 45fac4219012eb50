package unnamed;

/**
 * An activity or fragment that holds the component injecting it; getComponent is the same
 * component under the name the image-view activities use.
 */
public interface ComponentHolder extends GeneratedComponentOwner {
    default Object getComponent() {
        return generatedComponent();
    }
}
