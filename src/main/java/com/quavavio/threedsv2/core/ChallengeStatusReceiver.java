/*
 * Callback contract for challenge outcomes: cancellation, completion with its event, protocol and
 * runtime errors with their events, and timeout.
 */
package com.quavavio.threedsv2.core;

public interface ChallengeStatusReceiver {

    void cancelled();

    void completed(CompletionEvent completionEvent);

    void protocolError(ProtocolErrorEvent protocolErrorEvent);

    void runtimeError(RuntimeErrorEvent runtimeErrorEvent);

    void timedout();

}
