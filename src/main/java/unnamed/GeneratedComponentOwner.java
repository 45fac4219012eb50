package unnamed;

/**
 * An activity or fragment that hands out the component injecting it.
 */
public interface GeneratedComponentOwner {
    Object generatedComponent();
}
