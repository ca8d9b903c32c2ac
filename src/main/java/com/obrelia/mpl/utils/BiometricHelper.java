package com.obrelia.mpl.utils;

import android.content.Context;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obrelia.mpl.R;

/**
 * Shows the system biometric prompt for fingerprint sign-in and payment approval and reports the
 * outcome to a {@link FingerPrintListener}. Callers check {@link PreferenceStore#getBiometricStatus}
 * first; the prompt only starts on a device that can verify a strong biometric.
 */
public class BiometricHelper {

    /**
     * The outcomes of a prompt. onUsepasswordClicked is told when the user chose the password
     * button of a prompt that offers it.
     */
    public interface FingerPrintListener {
        void onFingerPrintSuccess();

        void onFingerPrintFailed();

        void onUsepasswordClicked();
    }

    private final Context context;
    private FingerPrintListener listener;
    private BiometricPrompt prompt;

    public BiometricHelper(Context context) {
        this.context = context;
    }

    public void setListener(FingerPrintListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the prompt on the activity. With passwordFallback its cancel button leads to the
     * password instead (onUsepasswordClicked); without, cancelling counts as a failure. A
     * given check box is unchecked when the prompt fails.
     */
    public void authenticate(FragmentActivity activity, final boolean passwordFallback, final CheckBox checkBox) {
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.fingerprint_text))
                .setSubtitle(activity.getString(R.string.biometric_prompt_message))
                .setNegativeButtonText(activity.getString(R.string.global_cancel_btn_txt))
                .build();
        prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        prompt = null;
                        if (listener != null) {
                            listener.onFingerPrintSuccess();
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // A rejected finger only shows the system hint and the prompt stays up;
                        // an error ends it.
                        prompt = null;
                        if (passwordFallback && errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            if (listener != null) {
                                listener.onUsepasswordClicked();
                            }
                            return;
                        }
                        if (checkBox != null) {
                            checkBox.setChecked(false);
                        }
                        if (listener != null) {
                            listener.onFingerPrintFailed();
                        }
                    }
                });
        prompt.authenticate(info);
    }

    /**
     * Ends a prompt this helper shows and stores whether fingerprint sign-in stays on.
     */
    public void updateFingerprintState(Context context, boolean enabled) {
        if (prompt != null) {
            prompt.cancelAuthentication();
            prompt = null;
        }
        PreferenceStore.getInstance(context).setTouchIdEnabled(enabled);
    }
}
