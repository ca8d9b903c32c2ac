/*
 * Runs parts of the 3-D Secure SDK under Robolectric without a server. The merchant's
 * initialisation is refused and leaves the SDK unable to create transactions. A frictionless
 * checkout and the result screen both end by reporting error code -1 to a recording receiver. The
 * challenge screen follows the UI controller through a shared session, and the key loaders reject
 * bytes that are not a certificate. The tests share one set of authentication parameters and the
 * Receiver class, which keeps only the last error code.
 */
package com.quavavio.threedsv2.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quavavio.threedsv2.Merchant;
import com.quavavio.threedsv2.QuavavioSDK;
import com.quavavio.threedsv2.R;
import com.quavavio.threedsv2.TransactionResultReceiver;
import com.quavavio.threedsv2.core.AuthenticationRequestParameters;
import com.quavavio.threedsv2.core.ChallengeParameters;
import com.quavavio.threedsv2.core.ChallengeStatusReceiver;
import com.quavavio.threedsv2.core.ConfigParameters;
import com.quavavio.threedsv2.core.SDKNotInitializedException;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.Transaction;
import com.quavavio.threedsv2.core.UiCustomization;
import com.quavavio.threedsv2.core.internal.ChallengeSession;
import com.quavavio.threedsv2.core.internal.UIControllerImpl;
import com.quavavio.threedsv2.core.ui.internal.BaseChallengeActivity;
import com.quavavio.threedsv2.paymentsys.MPICardSchema;
import com.quavavio.threedsv2.ui.TransactionResultActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 3-D Secure SDK: its licence refusal, its transaction's error path, its challenge and result screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreeDSecureSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the checkout test and the result-screen test.
     */
    private final AuthenticationRequestParameters params = new AuthenticationRequestParameters(
            "6b7a1f0e-3c2d-4e5f-8a9b-0c1d2e3f4a5b", "", "{}", "app-1", "ref-1", "2.1.0");

    /** Records what the SDK reports to the merchant app. */
    private static class Receiver implements TransactionResultReceiver {
        /**
         * Declared volatile because the result-screen test polls it while the report can come from
         * another thread; null means that no error has been reported yet.
         */
        volatile Integer errorCode;

        @Override
        public void completed(JSONObject result) {
        }

        @Override
        public void cancelled() {
        }

        @Override
        public void error(int code, String message) {
            // Only the code is kept, and a later error replaces an earlier one.
            errorCode = code;
        }
    }

    @Test
    public void theLicenceCheckRefusesAndATransactionEndsOnTheErrorPath() {
        Merchant merchant = new QuavavioSDK(app).getMerchant();
        // initialize throws a runtime exception whose cause is the error raised while the licence
        // classes were statically initialised.
        SDKRuntimeException refusal = assertThrows(SDKRuntimeException.class,
                () -> merchant.initialize(app, new ConfigParameters(), Locale.UK, new UiCustomization()));
        // The licence classes ran and refused: their tables are not held in this build.
        assertTrue(refusal.getCause() instanceof ExceptionInInitializerError);
        // After the failed initialisation the merchant still refuses to create a transaction.
        assertThrows(SDKNotInitializedException.class, () -> merchant.createTransaction("A000000003", "2.1.0"));

        // A transaction's checkout goes to the 3-D Secure server through the settings' handler;
        // the handler stops at its hidden class table and the merchant app gets the error.
        Transaction transaction = new Transaction() {
            @Override
            public AuthenticationRequestParameters getAuthenticationRequestParameters() {
                // The stub supplies only the request parameters: doChallenge and close do nothing,
                // and getProgressView returns null.
                return params;
            }

            @Override
            public void doChallenge(Activity activity, ChallengeParameters p, ChallengeStatusReceiver r, int timeout) {
            }

            @Override
            public ProgressDialog getProgressView(Activity activity) {
                return null;
            }

            @Override
            public void close() {
            }
        };
        Receiver receiver = new Receiver();
        // The assertion reads the receiver right after checkout returns, with no wait, so the
        // error must be reported on the calling thread before checkout returns.
        new FrictionlessTransactionHandler(transaction, new ThreeDSServerImpl2(app, new ConfigParameters()).getMessageHandler(),
                Locale.UK, null).checkout(Robolectric.buildActivity(Activity.class).setup().get(),
                new JSONObject(), receiver, 5);
        assertEquals(Integer.valueOf(-1), receiver.errorCode);
    }

    @Test
    public void theChallengeScreenShowsTheChallengeAndFollowsTheUiController() throws Exception {
        // The session is registered under its ID, which lets the screen find it from the intent
        // extra and lets ChallengeSession.get look it up later.
        ChallengeSession session = new ChallengeSession(new JSONObject().put("acsUiType", "1")
                .put("challengeInfoHeader", "Verify your payment").put("challengeInfoText", "Enter the code we sent"));
        Intent intent = new Intent(app, BaseChallengeActivity.class).putExtra("challengeSessionId", session.getID());
        BaseChallengeActivity screen = Robolectric.buildActivity(BaseChallengeActivity.class, intent).setup().get();
        assertEquals("Verify your payment", ((TextView) screen.findViewById(R.id.misdk_challenge_header)).getText().toString());
        assertEquals("Enter the code we sent", ((TextView) screen.findViewById(R.id.misdk_challenge_info)).getText().toString());

        // The controller is given only the application and the session, yet it changes the open
        // screen, so the screen is reached through the session.
        UIControllerImpl controller = new UIControllerImpl();
        controller.beginCommunicating(app, session);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.misdk_challenge_progress).getVisibility());
        controller.endCommunicating(app, session);
        assertEquals(View.GONE, screen.findViewById(R.id.misdk_challenge_progress).getVisibility());
        // Ending the process finishes the screen and drops the session.
        controller.endChallengeProcess(app, session);
        assertTrue(screen.isFinishing());
        // The ended challenge's session is no longer kept.
        assertNull(ChallengeSession.get(session.getID()));
    }

    @Test
    public void theResultScreenAsksForTheResultAndReportsTheError() throws Exception {
        ChallengeParameters challenge = new ChallengeParameters();
        challenge.set3DSServerTransactionID("8a880dc0-d2d2-4067-bcb1-b08d1690b26e");
        Receiver receiver = new Receiver();
        // setParameters is static and holds the values until the activity built below reads them,
        // so it has to be called before the build.
        TransactionResultActivity.setParameters(params,
                new ThreeDSServerImpl2(app, new ConfigParameters()).getMessageHandler(), challenge, receiver, null);

        TransactionResultActivity screen = Robolectric.buildActivity(TransactionResultActivity.class,
                new Intent(app, TransactionResultActivity.class)).setup().get();
        // Up to 100 rounds of 20 ms for the error report; the main looper is then idled so that
        // tasks queued on it run before the checks.
        for (int i = 0; i < 100 && receiver.errorCode == null; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(-1), receiver.errorCode);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCertificateThatCannotBeReadFailsItsLoad() {
        MPICardSchema schema = new MPICardSchema();
        // The DS key loader and the CA key loader alike throw IOException when the bytes do not
        // parse as a certificate.
        assertThrows(IOException.class, () -> schema.loadDsPublicKey(
                new ByteArrayInputStream("not a certificate".getBytes()), "ds-key", "1"));
        assertThrows(IOException.class, () -> schema.loadDsCAPublicKey(
                new ByteArrayInputStream("not a certificate".getBytes()), false));
    }
}
