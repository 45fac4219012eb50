package unnamed;

/**
 * The bounds handed with a tracked field to the floating field surface: the same thing as
 * FieldBoundsDelegate under the name the rate screens use.
 */
public interface BoundsDelegate extends FieldBoundsDelegate {
}
