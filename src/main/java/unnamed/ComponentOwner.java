package unnamed;

/**
 * An activity that hands out the component injecting it (the hand-written ActivityComponent).
 */
public interface ComponentOwner {
    Object getComponent();
}
