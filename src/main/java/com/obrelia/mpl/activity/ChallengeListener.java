/*
 * Receives the challenge outcome from the challenge SDK and passes it back to the add-card
 * activity through the ChallengeThread that started it. A completion with a non-empty last CRes is
 * Base64URL-encoded and submitted together with the transaction id from the thread's response
 * data, and a progress indicator is then posted to the UI thread. Cancellation, timeout, protocol
 * errors and runtime errors are each logged and clear the activity's fields.
 */
package com.obrelia.mpl.activity;

import android.text.TextUtils;
import android.util.Log;

import com.quavavio.threedsv2.core.ChallengeStatusReceiver;
import com.quavavio.threedsv2.core.CompletionEvent;
import com.quavavio.threedsv2.core.QuavavioCompletionEvent;
import com.quavavio.threedsv2.core.ProtocolErrorEvent;
import com.quavavio.threedsv2.core.RuntimeErrorEvent;
import com.nimbusds.jose.util.Base64URL;

class ChallengeListener implements ChallengeStatusReceiver {
    final ChallengeThread thread;

    ChallengeListener(ChallengeThread thread) {
        this.thread = thread;
    }

    @Override
    public void completed(CompletionEvent e) {
        // Only QuavavioCompletionEvent carries the last CRes. Other completion events and an empty
        // CRes do nothing.
        if (e instanceof QuavavioCompletionEvent) {
            QuavavioCompletionEvent me = (QuavavioCompletionEvent) e;
            if (!TextUtils.isEmpty(me.getLastCres())) {
                // Base64URL.encode on a String encodes its UTF-8 bytes, and this encoded form is
                // what the activity submits.
                String encoded = Base64URL.encode(me.getLastCres()).toString();
                Log.d("IxrerexMobileSDKSample", "completed: response" + encoded);

                this.thread.activity.submitChallengeResult(encoded, this.thread.responseData.getTransactionId());
                // submitChallengeResult is called directly on the callback's thread. Only the
                // progress display is posted to the UI thread, because views must be touched
                // there.
                this.thread.activity.runOnUiThread(new ChallengeCompleteRunnable(this));

            }
        }
    }

    @Override
    public void cancelled() {
        Log.d("IxrerexMobileSDKSample", "cancelled Challenge type ");
        // Each outcome other than a completion ends the same way: the activity's entered fields
        // are cleared.
        this.thread.activity.clearAllField();
    }

    @Override
    public void timedout() {
        Log.d("IxrerexMobileSDKSample", "timeout Challenge type ");
        this.thread.activity.clearAllField();
    }

    @Override
    public void protocolError(ProtocolErrorEvent e) {
        Log.d("IxrerexMobileSDKSample", "cancelled Challenge type " + e.getErrorMessage());
        this.thread.activity.clearAllField();
    }

    @Override
    public void runtimeError(RuntimeErrorEvent e) {
        Log.d("IxrerexMobileSDKSample", "cancelled Challenge type " + e.getErrorMessage());
        this.thread.activity.clearAllField();
    }
}
