package unnamed;

/**
 * An image grabbed from the camera.
 */
public interface CameraImage {
}
