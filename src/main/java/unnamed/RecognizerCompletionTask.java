/*
 * Runnable that calls the recognizer's d method only when its llIIlIlIIl state holds DONE. In any
 * other state, running it does nothing.
 */
package unnamed;

import com.microblink.blinkcard.recognition.NativeRecognizerWrapper;
import com.microblink.blinkcard.secured.lllIlIIIII;

public final class RecognizerCompletionTask implements Runnable {
    public final NativeRecognizerWrapper recognizer;

    public RecognizerCompletionTask(final NativeRecognizerWrapper recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    public final void run() {
        if (recognizer.llIIlIlIIl.get() == lllIlIIIII.DONE) {
            recognizer.d();
        }
    }
}
