package unnamed;

/**
 * An activity or fragment that hands out the component injecting it (Hilt's GeneratedComponentManager).
 */
public interface GeneratedComponentOwner extends dagger.hilt.internal.GeneratedComponentManager<Object> {
    Object generatedComponent();
}
