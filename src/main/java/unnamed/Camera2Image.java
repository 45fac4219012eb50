package unnamed;

/**
 * A camera image delivered by the Camera2 API.
 */
public class Camera2Image implements CameraImage {
    public final android.media.Image mediaImage;

    public Camera2Image(android.media.Image mediaImage) {
        this.mediaImage = mediaImage;
    }
}
