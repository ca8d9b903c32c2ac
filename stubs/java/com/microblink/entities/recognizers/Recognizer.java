package com.microblink.entities.recognizers;

/**
 * Stand-in for the scanning SDK's recognizer (see RecognizerRunnerView): it reads one kind of code
 * from the camera's frames into its result. The SDK's recognizers themselves are not written:
 * nothing in the app makes one.
 */
public abstract class Recognizer<T extends Recognizer, R extends Recognizer.Result> {

    /** What the recognizer has read so far. */
    public abstract R getResult();

    /** The result of a recognizer. */
    public abstract static class Result {

        /** How far the recognizer got. */
        public enum State {
            Empty,
            Uncertain,
            Valid
        }

        public abstract State getResultState();
    }
}
