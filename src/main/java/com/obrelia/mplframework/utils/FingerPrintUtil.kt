/*
 * Wraps AndroidX BiometricPrompt around a stored key string. Enrollment generates an RSA key pair
 * if none is stored, encrypts the private-key string with a keystore cipher that the prompt
 * unlocks, and saves the Base64 ciphertext and IV in preferences. Unlock builds a decryption
 * cipher from the saved IV and, after authentication, writes the decrypted string back. One shared
 * instance holds the prompt, prompt info, crypto manager and callback; each
 * biometricAuthentication call replaces them, so one of those calls must come before
 * bioAuthDecryption is called directly. The isBiometricAuthEnrolled flag, set before the prompt
 * opens, tells processData which direction to take when authentication succeeds.
 */
package com.obrelia.mplframework.utils

import android.content.DialogInterface
import android.content.Intent
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sydalio.android.`$InternalALPlugin` as InternalALPlugin
import com.obrelia.framework.logger.AppLog
import com.obrelia.mplframework.R
import java.nio.charset.Charset
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.util.concurrent.Executor
import javax.crypto.Cipher

class FingerPrintUtil {
    private val TAG = "FingerPrintUtil"
    /**
     * Keystore alias passed to CryptographyManager for both directions; encryption and decryption
     * must use the same alias so the unlock cipher matches the key that produced the stored
     * ciphertext.
     */
    private val secretKeyName = "SECRET_KEY_NAME"

    /**
     * Set to false by bioAuthEncryption and to true by bioAuthDecryption before the prompt opens,
     * then read by processData in the success callback to choose encrypt or decrypt.
     */
    private var isBiometricAuthEnrolled: Boolean = false

    private lateinit var initializationVector: ByteArray
    private lateinit var ciphertext: ByteArray

    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var cryptographyManager: CryptographyManager

    private var biometricCallback: BiometricCallback? = null

    /**
     * Counts non-matching biometric attempts reported by onAuthenticationFailed across every
     * prompt of the shared instance; it is only written to the log on lockout.
     */
    private var retry: Int = 0

    companion object {
        /**
         * Created lazily on first call. Later calls return the same object, so field state such as
         * the callback and the enrollment flag carries over between screens.
         */
        private var instance: FingerPrintUtil? = null
        fun getInstance(): FingerPrintUtil {
            if (instance == null) {
                instance = FingerPrintUtil()
            }
            return instance!!
        }
    }

    /**
     * isEncryption true runs enrollment and false runs unlock. Either way, the success lambda
     * passes the authenticated CryptoObject to processData.
     */
    fun biometricAuthentication(activity: FragmentActivity, isEncryption: Boolean) {

        cryptographyManager = CryptographyManager()

        biometricPrompt = createBiometricPrompt(activity) { authResult ->
            // Encrypt or decrypt the stored key with the authenticated cipher
            processData(authResult.cryptoObject)
        }

        promptInfo = createPromptInfo(activity)

        // Only activities that implement BiometricCallback replace the callback; otherwise the
        // callback set by an earlier caller stays in place.
        if (activity is BiometricCallback) {
            setBiometricCallback(activity)
        }

        if (isEncryption) {
            bioAuthEncryption(activity)
        } else {
            bioAuthDecryption(activity)
        }
    }

    /**
     * Runs a plain prompt with no CryptoObject, so success only notifies the callback and no key
     * material is read or written.
     */
    fun biometricAuthentication(activity: FragmentActivity) {

        cryptographyManager = CryptographyManager()

        biometricPrompt = createBiometricPrompt(activity) {
            biometricCallback?.onFingerPrintSuccess()
        }

        promptInfo = createPromptInfo(activity)

        if (activity is BiometricCallback) {
            setBiometricCallback(activity)
        }

        biometricPrompt.authenticate(promptInfo)

    }

    private fun bioAuthEncryption(activity: FragmentActivity) {
        isBiometricAuthEnrolled = false

        val biometricManager = BiometricManager.from(activity)

        // Only BIOMETRIC_STRONG can unlock a keystore-bound cipher, which matches the
        // authenticator set in createPromptInfo.
        if (biometricManager.canAuthenticate(Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            try {

                // This can throw an exception if the key is invalidated.
                val cipher: Cipher =
                    cryptographyManager.getInitializedCipherForEncryption(secretKeyName)
                biometricPrompt.authenticate(
                    promptInfo, BiometricPrompt.CryptoObject(cipher)
                )

            } catch (e: KeyPermanentlyInvalidatedException) {
                cryptographyManager.regenerateSecretKey(secretKeyName)
                e.printStackTrace()
                biometricAuthenticationFailureDialog(activity)
            } catch (e: Exception) {
                e.printStackTrace()
                biometricAuthenticationFailureDialog(activity)
            }
        } else {
            // With only weak biometrics the failure dialog is shown; with no biometrics at all
            // nothing is shown and no callback fires.
            if (biometricManager.canAuthenticate(Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                biometricAuthenticationFailureDialog(activity)
            }
        }
    }

    private fun biometricAuthenticationFailureDialog(activity: FragmentActivity) {
        // Touch ID is switched off in preferences as soon as the dialog appears, before the user
        // taps OK; tapping OK then reports onFingerPrintFailed.
        PreferenceUtil.instance().saveBooleanParam("TOUCH_ID_ENABLED", false)

        val positiveClick: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                biometricCallback?.onFingerPrintFailed()
            }

        // show Alert Dialog to display the message
        DialogUtils.showAlert(
            activity,
            "",
            InternalALPlugin.getStringNoDefaultValue(
                activity,
                R.string.biometric_failure_popup
            ),
            InternalALPlugin.getStringNoDefaultValue(
                activity,
                R.string.global_ok_btn_txt
            ),
            positiveClick,
            null,
            null,
            R.style.alertDialogThemeCustom
        )
    }

    private fun createBiometricPrompt(
        activity: FragmentActivity,
        successCallBack: (BiometricPrompt.AuthenticationResult) -> Unit
    ): BiometricPrompt {

        // The main executor runs the authentication callbacks on the UI thread, where the dialogs
        // and activity callbacks they trigger can touch views.
        val executor: Executor = ContextCompat.getMainExecutor(activity)

        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Errors that arrive while the activity is finishing are ignored, so no broadcast
                // or callback targets a closing screen.
                if (Utility.isActivityNotFinishing(activity)) {
                    AppLog.printLog("onAuthenticationError() : ", AppLog.getClassName(),
                        AppLog.getMethodName(), AppLog.getLineNumber(), "$errorCode ::: $errString")
                    when (errorCode) {
                        // Cancellations not made by the user are sent as a local broadcast with
                        // this action; the logged result is true only if some receiver was
                        // registered for it.
                        BiometricPrompt.ERROR_CANCELED -> {
                            val intent = Intent("FINGERPRINT_ERROR_CANCELLED")
                            intent.putExtra("FINGERPRINT_PROMPT_SHOWN", true)
                            val broadCastManager = LocalBroadcastManager.getInstance(activity)
                            val result = broadCastManager.sendBroadcast(intent)
                            AppLog.printLog("broadcast sent", AppLog.getClassName(),
                                AppLog.getMethodName(), AppLog.getLineNumber(), " $result")
                        }
                        // Lockout falls back to password entry, and only when a callback is
                        // registered.
                        BiometricPrompt.ERROR_LOCKOUT,
                        BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                            if (biometricCallback != null) {
                                AppLog.printLog("failCallback", AppLog.getClassName(),
                                    AppLog.getMethodName(), AppLog.getLineNumber(), retry.toString())
                                biometricCallback?.onPasswordAuthentication()
                            }
                        }
                        // The user dismissing the prompt or pressing the cancel button reports a
                        // failure. Error codes not listed in this when produce no callback.
                        BiometricPrompt.ERROR_USER_CANCELED,
                        BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                            biometricCallback?.onFingerPrintFailed()
                        }
                        BiometricPrompt.ERROR_NO_BIOMETRICS -> {
                            biometricCallback?.onPasswordAuthentication()
                        }
                    }
                }
            }

            // Called for a biometric that does not match. The prompt stays open, so here the
            // attempt is only counted.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                retry++
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                successCallBack(result)
            }
        }
        return BiometricPrompt(activity, executor, callback)
    }

    private fun createPromptInfo(activity: FragmentActivity): BiometricPrompt.PromptInfo {
        // The negative button is required when device credentials are not allowed, and pressing it
        // arrives as ERROR_NEGATIVE_BUTTON.
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(InternalALPlugin.getStringNoDefaultValue(activity, R.string.fingerprint_text))
            .setConfirmationRequired(false)
            .setAllowedAuthenticators(Authenticators.BIOMETRIC_STRONG)
            .setNegativeButtonText(
                InternalALPlugin.getStringNoDefaultValue(
                    activity, R.string.global_cancel_btn_txt
                )
            ).build()
    }

    /**
     * Needs both the stored plaintext, which generateKeyPair writes just before this call, and the
     * authenticated CryptoObject; if either is null, onFingerPrintError is reported instead.
     */
    private fun encryptData(cryptoObject: BiometricPrompt.CryptoObject?) {

        val plaintTextToEncrypt: String? =
            PreferenceUtil.instance().getStringParam("fingerprint_private_key", null)

        if (plaintTextToEncrypt != null && cryptoObject != null) {
            val cipher: Cipher = cryptoObject.cipher!!

            val encryptedData: EncryptedData =
                cryptographyManager.encryptData(plaintTextToEncrypt, cipher)
            ciphertext = encryptedData.ciphertext
            initializationVector = encryptedData.initializationVector

            // Ciphertext and IV are stored under separate keys as single-line Base64;
            // bioAuthDecryption reads the IV back to initialise the decryption cipher.
            PreferenceUtil.instance().saveStringParam(
                "fingerprint_encrypted_private_key", Base64.encodeToString(
                    ciphertext, Base64.NO_WRAP
                )
            )
            PreferenceUtil.instance().saveStringParam(
                "fingerprint_encrypted_private_key_iv",
                Base64.encodeToString(initializationVector, Base64.NO_WRAP)
            )

            val encodedCipherString = String(ciphertext, Charset.forName("UTF-8"))

            biometricCallback?.onFingerPrintSuccess()

        } else {
            biometricCallback?.onFingerPrintError()
        }

    }

    /**
     * Reverses encryptData: the Base64 ciphertext is decoded and decrypted with the prompt's
     * cipher. cryptoObject must carry a cipher, or the !! throws inside the prompt callback.
     */
    private fun decryptData(cryptoObject: BiometricPrompt.CryptoObject?) {
        ciphertext = Base64.decode(
            PreferenceUtil.instance().getStringParam(
                "fingerprint_encrypted_private_key", null
            ), Base64.NO_WRAP
        )

        val decryptedData =
            cryptographyManager.decryptData(ciphertext, cryptoObject?.cipher!!)

        // Writes the result back under the same key that generateKeyPair checks and encryptData
        // reads.
        PreferenceUtil.instance().saveStringParam(
            "fingerprint_private_key",
            decryptedData
        )

        biometricCallback?.onFingerPrintSuccess()
    }

    /**
     * Runs only when no private key is stored, so enrolling again re-encrypts the existing key
     * instead of replacing it. The 2048-bit RSA halves are saved as Base64 of their standard
     * encoded forms (X.509 for the public key, PKCS#8 for the private key).
     */
    private fun generateKeyPair() {
        val existingPrivateKey: String? =
            PreferenceUtil.instance().getStringParam("fingerprint_private_key", null)
        if (existingPrivateKey.isNullOrEmpty()) {
            // first grab the instance of keypair gen then initialize
            val keyGen: KeyPairGenerator = KeyPairGenerator.getInstance("RSA")
            val random: SecureRandom = SecureRandom()

            keyGen.initialize(2048, random)

            // generate the keypair
            val pair: KeyPair = keyGen.generateKeyPair()

            // grab public key and extract info
            val publicKeyString: String = Base64.encodeToString(pair.public.encoded, Base64.NO_WRAP)
            PreferenceUtil.instance().saveStringParam(
                "fingerprint_public_key",
                publicKeyString
            )

            // grab private key and extract info
            val privateKeyString: String =
                Base64.encodeToString(pair.private.encoded, Base64.NO_WRAP)
            PreferenceUtil.instance().saveStringParam(
                "fingerprint_private_key",
                privateKeyString
            )
        }
    }

    /**
     * generateKeyPair must run before encryptData, because encryptData reports an error when no
     * plaintext is stored.
     */
    private fun processData(cryptoObject: BiometricPrompt.CryptoObject?) {
        if (isBiometricAuthEnrolled) {
            decryptData(cryptoObject)
        } else {
            generateKeyPair()
            encryptData(cryptoObject)
        }
    }

    /**
     * The flag is set to true before authentication so processData decrypts. Any exception from
     * building the cipher, such as an invalidated key, ends in the failure dialog, and unlike
     * enrollment the key is not regenerated here.
     */
    fun bioAuthDecryption(activity: FragmentActivity) {

        isBiometricAuthEnrolled = true

        val biometricManager = BiometricManager.from(activity)

        if (biometricManager.canAuthenticate(Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            try {

                // This can throw an exception if the key is invalidated.
                val cipher = cryptographyManager.getInitializedCipherForDecryption(
                    secretKeyName,
                    Base64.decode(
                        PreferenceUtil.instance().getStringParam(
                            "fingerprint_encrypted_private_key_iv", null
                        ), Base64.NO_WRAP
                    )
                )

                biometricPrompt.authenticate(
                    promptInfo, BiometricPrompt.CryptoObject(cipher)
                )

            } catch (e: Exception) {
                biometricAuthenticationFailureDialog(activity)
            }
        } else {
            if (biometricManager.canAuthenticate(Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                biometricAuthenticationFailureDialog(activity)
            }
        }
    }

    fun setBiometricCallback(biometricCallback: BiometricCallback) {
        this.biometricCallback = biometricCallback
    }

    /**
     * Success follows any completed prompt. Error means encryption had no plaintext or no
     * CryptoObject. Password authentication follows lockout or no enrolled biometrics. Failed
     * follows a user cancel, the negative button, or OK on the failure dialog.
     */
    interface BiometricCallback {
        fun onFingerPrintSuccess()
        fun onFingerPrintError()
        fun onPasswordAuthentication()
        fun onFingerPrintFailed()
    }
}
