// Stand-in for MicroBlink BlinkCard SDK's RecognizerBundle (device/camera SDK, not served): the
// recognizers of one scan; saveToIntent/loadFromIntent carry their result states through the
// scan activity's result intent.
package com.microblink.blinkcard.entities.recognizers;

import android.content.Intent;

public class RecognizerBundle {
    public static final String EXTRA_STATES = "com.microblink.blinkcard.recognizerStates";

    public final Recognizer<?>[] recognizers;

    public RecognizerBundle(Recognizer<?>... recognizers) {
        this.recognizers = recognizers;
    }

    public Recognizer<?>[] getRecognizers() {
        return recognizers;
    }

    public void saveToIntent(Intent intent) {
        String[] states = new String[recognizers.length];
        for (int i = 0; i < recognizers.length; i++) {
            states[i] = recognizers[i].getResult().getResultState().name();
        }
        intent.putExtra(EXTRA_STATES, states);
    }

    public void loadFromIntent(Intent intent) {
        String[] states = intent.getStringArrayExtra(EXTRA_STATES);
        if (states == null) {
            return;
        }
        for (int i = 0; i < recognizers.length && i < states.length; i++) {
            recognizers[i].getResult().state = Recognizer.Result.State.valueOf(states[i]);
        }
    }
}
