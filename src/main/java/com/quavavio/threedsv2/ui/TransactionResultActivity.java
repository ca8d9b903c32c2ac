/*
 * Activity that sends a challenge request on a background thread and passes the response or error
 * to a result receiver. Callers first store the request parameters, message handler, challenge
 * parameters, receiver and result JSON through the static setParameters, and onCreate finishes at
 * once if any of the first four is missing. processTransaction builds a ChallengeRequestMessage,
 * sends it through the handler, reports the outcome, then clears all static state and finishes, so
 * each setParameters call serves one launch. Toolbar styling comes from optional intent extras,
 * and back presses are ignored.
 */
package com.quavavio.threedsv2.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quavavio.threedsv2.Application;
import com.quavavio.threedsv2.R;
import com.quavavio.threedsv2.TransactionResultReceiver;
import com.quavavio.threedsv2.message.ChallengeRequestMessage;
import com.quavavio.threedsv2.common.JSONError;
import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.common.io.MessageHandler;
import com.quavavio.threedsv2.core.AuthenticationRequestParameters;
import com.quavavio.threedsv2.core.ChallengeParameters;
import com.quavavio.threedsv2.core.SDKProtocolException;
import com.quavavio.threedsv2.core.ToolbarCustomization;
import com.quavavio.threedsv2.core.ui.base.BaseActivity;

import org.json.JSONObject;

public class TransactionResultActivity extends BaseActivity {
    private static final Logger logger = Logger.getLogger(TransactionResultActivity.class);

    /**
     * Static so setParameters can fill them before the activity exists. Only one transaction is
     * held at a time, because a second setParameters call overwrites the first.
     */
    private static AuthenticationRequestParameters requestParams = null;
    private static MessageHandler processor = null;
    private static ChallengeParameters challengeParams = null;
    private static TransactionResultReceiver resultReceiver = null;
    private static JSONObject resultJson = null;

    /**
     * resultJson is not checked, so the request may be built with a null result JSON.
     */
    protected static boolean hasRequiredData() {
        return (requestParams != null && processor != null && challengeParams != null && resultReceiver != null);
    }

    protected static void clearState() {
        TransactionResultActivity.requestParams = null;
        TransactionResultActivity.processor = null;
        TransactionResultActivity.challengeParams = null;
        TransactionResultActivity.resultReceiver = null;
        TransactionResultActivity.resultJson = null;
    }

    private void processTransaction() {
        try {
            ChallengeRequestMessage creqMessage = new ChallengeRequestMessage(requestParams,
                    challengeParams, resultJson);
            // Blocking call, made on the worker thread started in onCreate rather than on the UI
            // thread.
            JSONObject responseObject = processor.sendAndReceive(creqMessage);
            // The receiver is called on the worker thread, so it cannot touch views without
            // switching to the UI thread.
            resultReceiver.completed(responseObject);
        } catch (SDKProtocolException e) {
            JSONError error = e.getError();

            logger.debug(Application.decryptString("") + error.getErrorCode() + Application.decryptString("") + error.getDescription()
                    + Application.decryptString("") + error.getDetails() + Application.decryptString(""), e);
            String errorDetail = Application.decryptString("") + error.getErrorCode()
                    + Application.decryptString("") + error.getDescription() + Application.decryptString("") + error.getDetails()
                    + Application.decryptString("");

            // A non-numeric error code makes parseInt throw inside this catch block. The exception
            // escapes to run, where it is only logged, and the receiver is never told, although
            // the finally block still clears state and finishes.
            resultReceiver.error(Integer.parseInt(error.getErrorCode()), errorDetail);
        } catch (Exception e) {
            logger.error(Application.decryptString(""), e);
            // Any other failure is reported with code -1 and the exception message, which may be
            // null.
            resultReceiver.error(-1, e.getMessage());
        } finally {
            // Runs on every path, so parameters from this transaction cannot carry over into the
            // next launch.
            clearState();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        ToolbarCustomization toolbarCustomization = null;
        // A failure while reading extras leaves whatever has been set so far; a partly filled
        // customization is still applied if it was created. The font size defaults to 0 when that
        // extra is absent.
        try {
            if (intent.hasExtra(Application.decryptString(""))) {
                toolbarCustomization = new ToolbarCustomization();
                toolbarCustomization.setBackgroundColor(
                        intent.getStringExtra(Application.decryptString("")));
                toolbarCustomization.setTextColor(intent.getStringExtra(Application.decryptString("")));
                toolbarCustomization.setTextFontName(intent.getStringExtra(Application.decryptString("")));
                toolbarCustomization.setTextFontSize(intent.getIntExtra(Application.decryptString(""), 0));
                toolbarCustomization.setHeaderText(intent.getStringExtra(Application.decryptString("")));
            }
        } catch (Exception e) {
            logger.error(Application.decryptString(""));
        }

        setContentView(R.layout.misdk_activity_transaction_result);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbarCustomization != null) {
            BaseActivity.customizeToolbar(toolbar, toolbarCustomization);
        }
        this.setSupportActionBar(toolbar);

        // When data is missing, the activity closes without calling any receiver.
        if (hasRequiredData()) {
            // Runs the request off the UI thread because sendAndReceive blocks; exceptions that
            // escape processTransaction are only logged.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        processTransaction();
                    } catch (Exception e) {
                        logger.error(Application.decryptString(""));
                    }
                }
            };

            t.start();
        } else {
            finish();
        }
    }

    /**
     * Must be called before the activity starts. The values are consumed and cleared by a single
     * processTransaction run.
     */
    public static void setParameters(AuthenticationRequestParameters requestParams,
                                     MessageHandler processor, ChallengeParameters challengeParams,
                                     TransactionResultReceiver resultReceiver, JSONObject resultJson) {
        TransactionResultActivity.requestParams = requestParams;
        TransactionResultActivity.processor = processor;
        TransactionResultActivity.challengeParams = challengeParams;
        TransactionResultActivity.resultReceiver = resultReceiver;
        TransactionResultActivity.resultJson = resultJson;

    }
}
