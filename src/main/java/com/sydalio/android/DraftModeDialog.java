/*
 * Drives the PIN dialog that turns draft mode on or off and, when turning it on, lets the user
 * pick a branch. showEnableDraftModeDialog builds the dialog. Its OK handler checks the PIN
 * against the API secret and the typed text against the project names in branches. It then
 * dismisses the dialog and hands the matching project to showConfirmation, which runs a
 * DraftConfirmation on the UI thread. The EntryCallback hears onReady before each dialog shows and
 * later gets the result from the confirmation's buttons or countdown. startCloseTimer can open the
 * PIN dialog after a delay through DraftModeCloseTimer.
 */
package com.sydalio.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class DraftModeDialog {
    public final SettingsSource settings;
    /**
     * Current mode; every label offers the opposite action.
     */
    public final boolean draftModeEnabled;

    /**
     * Holds a project id that is compared with projectId to pre-fill the branch field; hasBranches
     * also needs it to be non-null.
     */
    @Nullable
    public final String branch;
    @Nullable
    public final List<SydalioProject> branches;

    public final EntryCallback listener;
    @NonNull
    public final DraftModeCloseTimer closeTimer;

    public DraftModeDialog(
            @NonNull SettingsSource settings,
            boolean draftModeEnabled,
            @Nullable String branch,
            @Nullable List<SydalioProject> branches,
            @NonNull EntryCallback listener
    ) {
        this.settings = settings;
        // Assertions run only when enabled, so callers must pass initialized settings themselves;
        // isPasswordValid reads the API secret from them.
        assert settings.isInitialized();
        this.draftModeEnabled = draftModeEnabled;
        this.branches = branches;
        this.listener = listener;
        this.closeTimer = new DraftModeCloseTimer();
        // Binds the timer to this dialog, so when it finishes it opens this dialog's PIN prompt.
        closeTimer.setupTimer(this);
        this.branch = branch;
    }

    // Uses the given timer as it is, without setting it up for this dialog.
    public DraftModeDialog(
            @NonNull SettingsSource settings,
            boolean draftModeEnabled,
            @Nullable String branch,
            @Nullable List<SydalioProject> branches,
            @NonNull EntryCallback listener,
            @NonNull DraftModeCloseTimer closeTimer
    ) {
        this.settings = settings;
        assert settings.isInitialized();
        this.draftModeEnabled = draftModeEnabled;
        this.branches = branches;
        this.listener = listener;
        this.closeTimer = closeTimer;
        this.branch = branch;
    }

    /**
     * Static accessors the confirmation classes use to reach the callback and the current mode.
     */
    public static EntryCallback getListener(DraftModeDialog dialog) {
        return dialog.listener;
    }

    public static boolean isDraftModeEnabled(DraftModeDialog dialog) {
        return dialog.draftModeEnabled;
    }

    public void cancelCloseTimer() {
        closeTimer.cancel();
    }


    /**
     * The PIN is the first four characters of the API secret, compared ignoring case. For example,
     * secret "5f3c9e" accepts "5F3C". A secret shorter than four characters throws here.
     */
    public final boolean isPasswordValid(String attempt) {
        return attempt.equalsIgnoreCase(settings.getApiSecret().substring(0, 4));
    }

    /**
     * Exact, case-sensitive match against project names; it is false whenever hasBranches is
     * false, since the name list is then empty.
     */
    public final boolean isBranchKnown(String targetBranch) {
        return getBranchNames().contains(targetBranch);
    }

    public boolean hasBranches() {
        // A non-empty list is not enough: without a current branch id the branch picker stays
        // hidden and every lookup returns nothing.
        return this.branches != null && !this.branches.isEmpty() && this.branch != null;
    }

    public List<String> getBranchNames() {
        List<String> branchNames = new ArrayList<>();
        if (hasBranches()) {
            assert this.branches != null;
            for (SydalioProject branch : this.branches) {
                branchNames.add(branch.projectName);
            }
        }
        return branchNames;
    }

    public void startCloseTimer(@NonNull Activity activity) {
        closeTimer.start(activity);
    }

    /**
     * Matches by projectName and returns null when nothing matches or hasBranches is false; when
     * names repeat, the first match wins.
     */
    public SydalioProject getBranch(String branchName) {
        if (hasBranches()) {
            for (SydalioProject abranch : this.branches) {
                if (abranch.projectName.equals(branchName))
                    return abranch;
            }
        }
        return null;
    }

    public final void showConfirmation(@NonNull final Activity activity, final @Nullable SydalioProject branch) {
        // runOnUiThread makes sure the confirmation dialog is built on the UI thread whichever
        // thread calls this.
        activity.runOnUiThread(new DraftConfirmation(this, activity, branch));
    }

    /**
     * This is the function you can call to show the enter pin dialog without closing the app.
     */
    public void showEnableDraftModeDialog(@NonNull final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.al_enable_draft_mode_dialog);

        TextView title = dialog.findViewById(R.id.enable_draft_mode_dialog_title);

        TextView explanation = dialog.findViewById(R.id.enable_draft_mode_dialog_desc);
        TextView closingNote = dialog.findViewById(R.id.enable_draft_mode_dialog_note);

        // Chooses the resource for the offered action: disable when draft mode is on, enable
        // otherwise.
        int enableOrDisable = draftModeEnabled ? R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_DISABLE : R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_ENABLE;
        String enableOrDisableGerund = activity.getString(enableOrDisable);
        // Upper-cases only the first character for the title, e.g. "enabling" becomes "Enabling".
        String enableOrDisableGerundCapitalFirstLetter = enableOrDisableGerund.substring(0, 1).toUpperCase() + enableOrDisableGerund.substring(1);

        title.setText(activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_TITLE, enableOrDisableGerundCapitalFirstLetter));

        explanation.setText(activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_PIN_EXPLANATION, enableOrDisableGerund));

        // The closing note is parsed as HTML, so markup in that string resource is rendered.
        Spanned closingNoteText = HtmlCompat.fromHtml(activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CLOSING_NOTE, enableOrDisableGerund), 0);
        closingNote.setText(closingNoteText);


        final EditText password = dialog.findViewById(R.id.sydalio_password);
        password.requestFocus();


        View branchSection = dialog.findViewById(R.id.draft_mode_dialog_branch_section);
        // The picker shows only when turning draft mode on and branches exist.
        int branchSectionVisibility = !hasBranches() || draftModeEnabled ? View.GONE : View.VISIBLE;
        branchSection.setVisibility(branchSectionVisibility);

        final AutoCompleteTextView autoCompleteTextView = dialog.findViewById(R.id.draft_menu_branching_auto_complete_tv);

        if (hasBranches()) {
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    dialog.getContext(),
                    R.layout.al_draft_mode_dialog_autocomplete_dropdown,
                    getBranchNames());

            assert this.branches != null;
            assert this.branch != null;
            for (SydalioProject abranch : this.branches) {
                // Pre-fills the field with the name of the project whose projectId equals branch;
                // the text watcher is attached later, so this pre-fill raises no error.
                if (this.branch.equals(abranch.projectId))
                    autoCompleteTextView.setText(abranch.projectName);
            }

            autoCompleteTextView.setDropDownBackgroundResource(R.drawable.sydalio_spinner_selector);
            autoCompleteTextView.setAdapter(adapter);
            // Focus doesn't raise the keyboard, so the value is picked from the dropdown.
            autoCompleteTextView.setShowSoftInputOnFocus(false);

            autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View focusedView = dialog.getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }

                    // Filtering with null resets the adapter to every branch name, so the dropdown
                    // isn't narrowed by the text already in the field.
                    adapter.getFilter().filter(null);
                }
            });

            final TextInputLayout branchTextInputLayout = dialog.findViewById(R.id.draft_menu_branching_auto_complete_tv_text_input_layout);
            autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence edit, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Any text that isn't an exact project name shows the error; the empty message
                    // clears it.
                    if (!isBranchKnown(editable.toString())) {
                        branchTextInputLayout.setError(dialog.getContext().getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CHANGE_BRANCH_ERROR_BRANCH_DOES_NOT_EXIST));
                    }else {
                        branchTextInputLayout.setError("");
                    }
                }
            });
        }

        final Button okButton = dialog.findViewById(R.id.enable_draft_mode_dialog_action_ok);
        okButton.setText(activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_ACTION_ENABLE_DRAFT_MODE, enableOrDisableGerund));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = password.getText().toString();
                boolean correctPassword = DraftModeDialog.this.isPasswordValid(pass);

                // When the picker is hidden but branches exist, this still holds the pre-filled
                // current branch name, so getBranch can return that project.
                String attemptedBranch = autoCompleteTextView.getText().toString();
                boolean isBranchKnown = DraftModeDialog.this.isBranchKnown(attemptedBranch);

                // When enabling with branches, both the PIN and a known branch name are required.
                // Otherwise the PIN alone suffices, and getBranch may then return null.
                if (correctPassword && (!DraftModeDialog.this.hasBranches() || DraftModeDialog.this.draftModeEnabled || isBranchKnown)) {
                    dialog.dismiss();
                    DraftModeDialog.this.showConfirmation(activity, DraftModeDialog.this.getBranch(attemptedBranch));
                }else{
                    if (!correctPassword) {
                        // Shows the wrong-PIN error on the layout with id text_input_layout and
                        // focuses it; a correct PIN with an unknown branch leaves the dialog open
                        // with only the watcher's branch error.
                        TextInputLayout branchTextInputLayout = dialog.findViewById(R.id.text_input_layout);
                        branchTextInputLayout.requestFocus();
                        branchTextInputLayout.setError(password.getContext().getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_WRONG_PIN));
                    }
                }
            }
        });

        final Button cancelButton = dialog.findViewById(R.id.enable_draft_mode_dialog_action_abort);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // onReady reaches the callback before the dialog appears.
        listener.onReady();

        dialog.show();
        // Asks for the keyboard to stay up so the PIN can be typed right away.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
