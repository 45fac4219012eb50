package unnamed;

/**
 * Marker type for the synthetic Parcel constructors; it carries no data and is always passed as null.
 */
public final class ParcelConstructorMarker {
    private ParcelConstructorMarker() {
    }
}
