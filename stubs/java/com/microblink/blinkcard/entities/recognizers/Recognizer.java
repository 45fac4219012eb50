// Stand-in for MicroBlink BlinkCard SDK's Recognizer (device/camera SDK, not served): holds the
// result of the last recognition; a fresh recognizer's result is Empty.
package com.microblink.blinkcard.entities.recognizers;

public abstract class Recognizer<T extends Recognizer.Result> {
    public abstract T getResult();

    public abstract static class Result {
        public enum State {
            Empty,
            Uncertain,
            Valid,
            StageValid
        }

        public State state = State.Empty;

        public State getResultState() {
            return state;
        }
    }
}
