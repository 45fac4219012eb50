package unnamed;

/**
 * Handed with a tracked field to the floating field window, which places the field by it.
 */
public interface FieldBoundsDelegate {
}
