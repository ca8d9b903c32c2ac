/*
 * Runs a barcode scan screen and hands the recognizer results back to the caller.
 * createOverlayController reads the UI settings from the starting intent and sets
 * showDialogAfterScan, which onScanningDone reads later. When scanning finishes, the runner view
 * is paused. The activity then either finishes at once or shows a result dialog on the UI thread
 * with use, cancel and copy buttons. Every successful exit goes through finishWithResult, which
 * saves the recognizer bundle into the returned intent.
 */
package com.microblink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.fragment.overlay.BarcodeOverlayController;
import com.microblink.fragment.overlay.BaseScanOverlayController;
import com.microblink.library.R;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.uisettings.BarcodeUISettings;
import com.microblink.view.BaseCameraView;
import com.microblink.view.recognition.RecognizerRunnerView;

public class BarcodeScanActivity extends BaseScanActivity {

    /**
     * Equals Activity.RESULT_OK (-1), so callers can compare against either constant.
     */
    public static final int RESULT_OK = Activity.RESULT_OK;
    /**
     * RESULT_FIRST_USER is 1, so this is 2. It lets the caller tell a result that was also copied
     * to the clipboard apart from a plain RESULT_OK.
     */
    public static final int RESULT_OK_DATA_COPIED = Activity.RESULT_FIRST_USER + 1;

    /**
     * Should dialog be shown after scan?
     */
    protected boolean showDialogAfterScan = true;

    /**
     * The field's current value is passed to getShowDialogAfterScan and the return value is
     * stored, so the flag is settled here before onScanningDone reads it.
     */
    @Override
    protected BaseScanOverlayController createOverlayController(Intent startingIntent) {
        BarcodeUISettings barcodeUISettings = new BarcodeUISettings(startingIntent);
        showDialogAfterScan = barcodeUISettings.getShowDialogAfterScan(showDialogAfterScan);
        return new BarcodeOverlayController(barcodeUISettings, this);
    }

    /**
     * Back press returns RESULT_CANCELED with no data intent and calls finish() directly, so
     * nothing is saved from the recognizer bundle.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onScanningDone(@NonNull RecognitionSuccessType recognitionSuccessType) {
        // Scanning is paused first so no further results arrive while the dialog is up or the
        // activity is closing. The view may be null, and then the pause is skipped.
        final RecognizerRunnerView runnerView = overlayController.getRecognizerRunnerView();
        if (runnerView != null) {
            runnerView.pauseScanning();
        }
        if (showDialogAfterScan) {
            // The dialog must be built on the UI thread, so the work is posted there instead of
            // being done on the callback's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // By the time the runnable runs the activity may already be closing, and then
                    // no dialog is shown.
                    if (isFinishing()) {
                        return;
                    }
                    // If the camera view is not RESUMED, nothing is shown and scanning stays
                    // paused.
                    if (runnerView != null && runnerView.getCameraViewState() == BaseCameraView.CameraViewState.RESUMED) {
                        final RecognizerRunnerView recognizerRunnerView = overlayController.getRecognizerRunnerView();
                        Recognizer[] recognizers = recognizerRunnerView.getRecognizerBundle().getRecognizers();
                        // With exactly one recognizer, the dialog title is its result's class name
                        // and the message is the result's toString().
                        if (recognizers.length == 1) {
                            final Recognizer<?, ?> recognizer = recognizers[0];
                            AlertDialog alertDialog = new AlertDialog.Builder(BarcodeScanActivity.this)
                                    .setCancelable(true)
                                    .setTitle(recognizer.getResult().getClass().getSimpleName())
                                    .setMessage(recognizer.getResult().toString())
                                    .setPositiveButton(R.string.mb_use, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finishWithResult(RESULT_OK);
                                        }
                                    })
                                    .setNegativeButton(R.string.mb_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Cancel keeps the activity open: the dialog closes
                                            // and scanning resumes on the same view, so the user
                                            // can scan again.
                                            dialogInterface.dismiss();
                                            overlayController.getRecognizerRunnerView().resumeScanning(true);
                                        }
                                    })
                                    .setNeutralButton(R.string.mb_copy, new DialogInterface.OnClickListener() {
                                        @SuppressLint("NewApi")
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The clip label is the result's class name and the
                                            // text matches the dialog message. If no clipboard
                                            // service is returned, the copy is skipped, but the
                                            // toast still shows and the activity still finishes
                                            // with RESULT_OK_DATA_COPIED.
                                            String text = recognizer.getResult().toString();
                                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(
                                                    CLIPBOARD_SERVICE);
                                            if (clipboardManager != null) {
                                                ClipData clipData = ClipData.newPlainText(recognizer.getResult().getClass().getSimpleName(), text);
                                                clipboardManager.setPrimaryClip(clipData);
                                            }

                                            Toast.makeText(getApplicationContext(), R.string.mb_copied, Toast.LENGTH_SHORT).show();

                                            finishWithResult(RESULT_OK_DATA_COPIED);
                                        }
                                    })
                                    .create();
                            // This overrides the builder's setCancelable(true), so back and
                            // outside taps do not dismiss the dialog. The user must press one of
                            // the three buttons.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } else {
                            // With several recognizers, each non-Empty result is added as
                            // "ClassName: result" followed by a blank line. For example, three
                            // recognizers with one Empty give two entries. If all are Empty, the
                            // message is blank but the buttons still work.
                            StringBuilder text = new StringBuilder();
                            for (Recognizer r : recognizers) {
                                if (r.getResult().getResultState() != Recognizer.Result.State.Empty) {
                                    text.append(r.getResult().getClass().getSimpleName());
                                    text.append(": ");
                                    text.append(r.getResult().toString());
                                    text.append("\n\n");
                                }
                            }
                            // The text is fixed once, so the copy button puts exactly what the
                            // dialog showed onto the clipboard.
                            final String resultText = text.toString();

                            AlertDialog alertDialog = new AlertDialog.Builder(BarcodeScanActivity.this)
                                    .setCancelable(true)
                                    .setTitle(R.string.mb_result_list)
                                    .setMessage(resultText)
                                    .setPositiveButton(R.string.mb_use, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finishWithResult(RESULT_OK);
                                        }
                                    })
                                    .setNegativeButton(R.string.mb_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // Resumes the view captured when the dialog was built
                                            // rather than fetching it from the controller again.
                                            recognizerRunnerView.resumeScanning(true);
                                        }
                                    })
                                    .setNeutralButton(R.string.mb_copy, new DialogInterface.OnClickListener() {
                                        @SuppressLint("NewApi")
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(
                                                    CLIPBOARD_SERVICE);
                                            if (clipboardManager != null) {
                                                // Here the clip label is the localized result-list
                                                // title, since no single result class applies.
                                                ClipData clipData = ClipData.newPlainText(getString(R.string.mb_result_list), resultText);
                                                clipboardManager.setPrimaryClip(clipData);
                                            }

                                            Toast.makeText(getApplicationContext(), R.string.mb_copied, Toast.LENGTH_SHORT).show();

                                            finishWithResult(RESULT_OK_DATA_COPIED);
                                        }
                                    })
                                    .create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }
                }
            });
        } else {
            // With the dialog disabled, the activity finishes as soon as scanning is done, and all
            // results are accepted as RESULT_OK.
            finishWithResult(RESULT_OK);
        }
    }

    /**
     * Always builds a new intent holding the current recognizer bundle. For RESULT_CANCELED that
     * intent is dropped and finish() is called. For any other code it is attached to the result,
     * and closeScanner() ends the activity.
     */
    @WorkerThread
    protected void finishWithResult(int resultCode) {
        Intent returnIntent = new Intent();
        overlayController.getRecognizerRunnerView().getRecognizerBundle().saveToIntent(returnIntent);
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            setResult(resultCode, returnIntent);
            closeScanner();
        }
    }
}
