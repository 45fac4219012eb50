package unnamed;

/**
 * The bounds delegate the deposit amount field is tracked with: it keeps the window's default
 * placement.
 */
public class FieldPositionCallback implements BoundsDelegate {
}
