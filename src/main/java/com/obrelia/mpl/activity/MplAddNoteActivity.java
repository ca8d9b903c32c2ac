/*
 * Lets the user add a note to a transaction, or edit its existing note, and saves it to the
 * server. setupViews reads the transaction id and any current memo from the launching intent,
 * prefills the field and the counter, and attaches two text watchers. On a save click the text is
 * compared with the original memo and validated, then submitNote enqueues an update-memo request.
 * handleResponse checks the status in the response body and, once the user confirms the success
 * dialog, returns the new text as the memoInfo result extra. Cancel, or text that has not changed,
 * closes the screen with the slide-down animation.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.listeners.FieldChangeListener;
import com.obrelia.mpl.listeners.FieldTextWatcher;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.receipt.UpdateMemoRequest;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * MPL Add note to Transaction.
 */
public class MplAddNoteActivity extends MplCoreActivity implements TextWatcher, View.OnClickListener, FieldChangeListener {

    private EditText noteEditText;
    private TextView headerTitle;
    private TextView cancelText;
    private Button saveButton;
    private TextView errorView;
    /**
     * Read from the intent extra. When it is absent, Save closes the screen without sending
     * anything.
     */
    private String globalTransactionId;
    /**
     * The note already on the transaction, or null when no memoInfo extra was passed. It decides
     * between add and edit and whether there is anything to save.
     */
    private String memoInfo;
    private TextView counterView;
    /**
     * Character count shown in counterView. It is updated after every edit and when a memo is
     * prefilled.
     */
    private int noteLength = 0;

    /**
     * Returns false if UiUtils.isValidInput rejects the text. Before returning, it shows the
     * error under the field and focuses the field for correction.
     */
    private boolean validateInput() {
        boolean isValid = true;
        if (!UiUtils.isValidInput(noteEditText.getText().toString())) {
            String errorMsg = Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.invalid_characters_txt), "");
            UiUtils.showFieldError(this, noteEditText, errorView, errorMsg);
            noteEditText.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Only afterTextChanged is used. The other two TextWatcher callbacks are required by the
     * interface and left empty.
     */
    @Override
    public void beforeTextChanged(final CharSequence charSequence,
                                  final int i, final int i1, final int i2) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int i, final int i1,
                              final int i2) {


    }

    @Override
    public void afterTextChanged(final Editable editable) {
        noteLength = editable.length();
        // The counter text is the current length followed by the add_note_max_count string; for
        // example, 12 typed characters give "12" followed by that string.
        Sydalio.setText(counterView, (noteLength + Sydalio.getStringNoDefaultValue(this, R.string.add_note_max_count)));
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Sydalio wraps the base context here, before any resources are read, so the activity runs
        // on the wrapped context.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default exit animation so the screen slides down. It has to come after
        // finish to apply to this exit.
        overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
    }

    @Override
    public void onClick(View view) {
        // The header's left text acts as Cancel. It logs a cancel event, hides the keyboard and
        // closes the screen without setting a result.
        if (view.getId() == R.id.header_left_txt) {  // back
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().trackCancel(MplAddNoteActivity.class.getSimpleName(), true);
            UiUtils.hideKeyboard((Context) this, (View) cancelText);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
        }
        if (view.getId() == R.id.add_note_save_btn) {
            // Without a transaction id there is nothing to update, so Save just closes the screen.
            if (globalTransactionId != null) {
                // The comparison is case-sensitive, so a change only in letter case counts as an
                // edit and is sent.
                if (memoInfo != null && !((noteEditText.getText().toString()).equals(memoInfo))) {
                    // Blank or whitespace-only text is refused with the empty-note message instead
                    // of clearing the memo. A memoInfo extra that is empty is still not null, so a
                    // note typed onto it is sent as an edit, not as an add.
                    if (!TextUtils.isEmpty(noteEditText.getText().toString().trim())) {
                        // The true flag marks an edit, so no note-added analytics event is sent on
                        // success.
                        if (validateInput())
                            submitNote(noteEditText.getText().toString(), true);
                    } else {
                        UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(getApplicationContext(), R.string.empty_note));
                    }
                } else if (memoInfo == null) {
                    if (!TextUtils.isEmpty(noteEditText.getText().toString().trim())) {
                        if (validateInput())
                            submitNote(noteEditText.getText().toString(), false);
                    } else {
                        UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(getApplicationContext(), R.string.empty_note));
                    }
                } else if ((noteEditText.getText().toString()).equalsIgnoreCase(memoInfo)) {
                    finish();
                    overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_add_note);
        setupViews();
    }


    private void setupViews() {
        UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        counterView = (TextView) findViewById(R.id.mplTextView);
        errorView = (TextView) findViewById(R.id.mAddNoteErrorTV);
        headerTitle = (TextView) findViewById(R.id.header_text);
        cancelText = (TextView) findViewById(R.id.header_left_txt);
        saveButton = (Button) findViewById(R.id.add_note_save_btn);
        noteEditText = (EditText) findViewById(R.id.add_note_et);
        noteEditText.addTextChangedListener(this);
        headerTitle.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        Sydalio.setText(headerTitle, Sydalio.getStringNoDefaultValue(this, R.string.details_btn1));
        Sydalio.setText(cancelText, Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        cancelText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        cancelText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        // Both extras are optional. Without memoInfo the header keeps details_btn1 and the field
        // stays empty, which is the add case.
        if (extras != null && extras.containsKey("globalTransactionId")) {
            globalTransactionId = extras.getString("globalTransactionId");
        }
        if (extras != null && extras.containsKey("memoInfo")) {
            memoInfo = extras.getString("memoInfo");
            // An empty memo leaves the counter unset, but the empty text is still placed in the
            // field.
            if (!TextUtils.isEmpty(memoInfo)){
                noteLength = memoInfo.length();
                Sydalio.setText(counterView, (noteLength + Sydalio.getStringNoDefaultValue(this, R.string.add_note_max_count)));
            }
            Sydalio.setText(noteEditText, memoInfo);
            // When a memo is present, the header switches to details_btn2 for the edit case.
            Sydalio.setText(headerTitle, Sydalio.getStringNoDefaultValue(this, R.string.details_btn2));
        }

        // Puts the cursor after the prefilled memo so that typing appends to it.
        if(memoInfo != null)
        noteEditText.setSelection(memoInfo.length());

        // The second watcher receives this activity as its FieldChangeListener. Its
        // onFieldTextChanged flags invalid characters while the user types, and Save still
        // validates again.
        noteEditText.addTextChangedListener(new FieldTextWatcher(this, noteEditText, errorView));
    }

    /**
     * Builds the call with the stored auth token and user-id headers. The call is sent only if the
     * network is available; otherwise the network error is shown and nothing is sent.
     */
    private void submitNote(final String note, final boolean note_is_edit) {
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        Call<BaseResponse> call =
                ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"))).updateMemo(buildRequest(note), RequestParams.userIdHeaders(userId));

        if (UiUtils.isNetworkAvailable((Context) this)) {
            // The call is passed to the progress display. Both callbacks return at once if the
            // call was cancelled, which leaves the screen untouched.
            UiUtils.showProgress(this, call, false);
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (call.isCanceled()) {

                        return;
                    }
                    UiUtils.hideKeyboard(MplAddNoteActivity.this);
                    UiUtils.hideProgress();
                    // A successful HTTP status with a body goes on to handleResponse. Anything
                    // else, including a successful status with no body, goes to the shared error
                    // handling and an API-error analytics event carrying the HTTP code and
                    // message.
                    if (response.isSuccessful() && response.body() != null) {
                        BaseResponse baseResponse = response.body();
                        handleResponse(baseResponse, note_is_edit);
                    } else {
                        UiUtils.handleErrorResponse(MplAddNoteActivity.this, response);
                        new AnalyticsTracker().init(MplAddNoteActivity.this);
                        new AnalyticsTracker().logApiError(MplAddNoteActivity.class.getSimpleName(), response.code() + "", response.message(), true);

                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (call.isCanceled()) {

                        return;
                    }
                    // A transport failure hides the progress and reports the throwable's message
                    // under the AddNoteScreen tag.
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplAddNoteActivity.this, t.getMessage(), "AddNoteScreen");

                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    private void handleResponse(BaseResponse baseResponse, boolean note_is_edit) {
        // Success is a body status code of "200", not the HTTP status. Any other code shows the
        // server message and the screen stays open.
        if (baseResponse.getStatusCode() != null && baseResponse.getStatusCode().equalsIgnoreCase("200")) {
            trackNoteSaved(note_is_edit);
            // The screen closes only after the user dismisses the success dialog, through
            // onSuccessConfirmed.
            UiUtils.showMessage(this, baseResponse.getMessage(), "", (dialog, which) -> onSuccessConfirmed(dialog, which));
        } else {
            UiUtils.showMessage(this, baseResponse.getMessage());
        }
    }

    /**
     * Returns the field's text at confirm time to the caller, as the memoInfo extra with
     * RESULT_OK.
     */
    private void onSuccessConfirmed(DialogInterface dialog, int which) {
        Intent result = new Intent();
        result.putExtra("memoInfo", noteEditText.getText().toString());
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
    }

    /**
     * Only new notes are tracked, so edits send no analytics event. The tracked value is the
     * field's text.
     */
    private void trackNoteSaved(boolean note_is_edit) {
        if (!note_is_edit) {
            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackNoteAdded(noteEditText.getText().toString(), true);
        }
    }

    /**
     * Pairs the note with globalTransactionId, which the save click has already checked is not
     * null.
     */
    private UpdateMemoRequest buildRequest(final String note) {
        UpdateMemoRequest request = new UpdateMemoRequest();
        request.setNote(note);
        request.setGlobalTransactionId(globalTransactionId);
        return request;
    }

    /**
     * Flags invalid characters as the user types. Empty text is exempt, and the error is only
     * shown here, never cleared.
     */
    @Override
    public void onFieldTextChanged(EditText inputString, Editable s, TextView errorTextView) {
        String input = s.toString();
        if (s.length() != 0 && !UiUtils.isValidInput(input)) {
            UiUtils.showFieldError(this, inputString, errorTextView);
        }
    }
}
