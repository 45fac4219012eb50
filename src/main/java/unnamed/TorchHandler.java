/*
 * Wires an image button to switch the recognizer view's camera torch, flipping a shared on/off
 * flag on each tap and swapping the icon to match.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

/**
 * Binds the torch button: each tap switches the camera torch and the button's icon.
 */
public class TorchHandler {
    public boolean torchOn = false;
    public ImageView button;

    public void bind(ImageView button, RecognizerRunnerView view, Drawable onDrawable, Drawable offDrawable) {
        this.button = button;
        // A null button is still stored, but no icon or listener is set.
        if (button == null) {
            return;
        }
        button.setImageDrawable(offDrawable);
        button.setOnClickListener(v -> {
            // The flag flips first, so both the torch and the icon follow the new state.
            torchOn = !torchOn;
            view.setTorchState(torchOn);
            button.setImageDrawable(torchOn ? onDrawable : offDrawable);
        });
    }
}
