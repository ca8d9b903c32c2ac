/*
 * Drives BarcodeScanActivity with a recognizer whose result is always valid. The recognizer is put
 * in the start intent through a RecognizerBundle, the test reports a successful recognition on the
 * activity's view, and then it checks the dialog showing the result and what the activity returns.
 * Each step that posts work to the main thread is followed by idling the main looper before
 * anything is checked.
 */
package com.microblink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.recognition.RecognitionSuccessType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The barcode scan screen: a code read by the camera is shown and handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeScanActivityTest {

    /** A code the camera reads, as a recognizer's result. */
    static final class CodeResult extends Recognizer.Result {
        /**
         * Always Valid, so the single recognition reported in the test is taken as a read code.
         */
        @Override
        public State getResultState() {
            return State.Valid;
        }

        @Override
        public String toString() {
            // The dialog shows this text, so the assertion compares against the same string.
            return "9826300012345678";
        }
    }

    /**
     * Returns the same result object every time, so whatever the activity reads is this
     * recognizer's result.
     */
    static final class CodeRecognizer extends Recognizer<CodeRecognizer, CodeResult> {
        private final CodeResult result = new CodeResult();

        @Override
        public CodeResult getResult() {
            return result;
        }
    }

    @Test
    public void aReadCodeIsShownAndHandedBack() {
        CodeRecognizer recognizer = new CodeRecognizer();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanActivity.class);
        // The recognizer goes into the start intent; setup then takes the activity through create,
        // start and resume.
        new RecognizerBundle(recognizer).saveToIntent(start);
        ActivityController<BarcodeScanActivity> controller = Robolectric.buildActivity(BarcodeScanActivity.class, start).setup();
        BarcodeScanActivity activity = controller.get();

        // what the camera reports once it has read the code
        activity.overlayController.getRecognizerRunnerView().onRecognition(RecognitionSuccessType.SUCCESSFUL);
        // Runs what onRecognition posted, so the dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("9826300012345678", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // OK is expected to finish the activity with RESULT_OK and put the recognizer bundle in
        // its result intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        RecognizerBundle returned = new RecognizerBundle();
        returned.loadFromIntent(shadowOf(activity).getResultIntent());
        // The same object, not merely an equal one, must come back as the first recognizer.
        assertSame(recognizer, returned.getRecognizers()[0]);
    }
}
